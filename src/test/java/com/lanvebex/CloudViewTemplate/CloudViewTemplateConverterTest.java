/*
 * JUnit tests that run the converter through Example on the example templates and compare the
 * printed call log with the expected text. One test checks expand calls and filter text, one
 * checks fetch calls with nested labels, and one checks that bad templates raise CVTException with
 * the catalog message.
 */
package com.lanvebex.CloudViewTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanvebex.CloudViewTemplateBase.CVTException;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class CloudViewTemplateConverterTest {
	/**
	 * Formatted once for bo and once for relations: %1$s reuses the first argument and %2$s the
	 * second, so the rel form reads reltypes/part and [ro.color].
	 */
	private static final String FILTER = "flattenedtaxonomies:%stypes/part AND [%s.color]:Red OR flattenedtaxonomies:"
			+ "%1$stypes/document AND ([%2$s.current]:Released OR [%2$s.current]:Frozen )";
	private static final String EXPAND = """
			setLabel[E1]
			setRootPhysicalID[A1]
			setTypeFilterBo[[Part, Document]]
			addSelectBo[bo.name]
			addSelectBo[bo.part_number]
			addSelectBo[bo.current]
			addSelectRel[ro.quantity]
			setExpandIter[2]
			setIterativeFilterQueryBo[UQL, %s]
			setIterativeFilterQueryRel[UQL, %s]
			setConfigFilter[Model A]
			""".formatted(String.format(FILTER, "", "bo"), String.format(FILTER, "rel", "ro"));

	private static String template(String name) throws Exception {
		return Files.readString(Path.of("examples", name + ".xml"));
	}

	private static String run(String kind, String template) throws CVTException {
		StringBuilder calls = new StringBuilder();
		// Collects each printed call as one line, matching the layout of the expected blocks.
		Example.run(kind, new ByteArrayInputStream(template.getBytes()), call -> calls.append(call).append('\n'));
		return calls.toString();
	}

	@Test
	public void expandGivesTypesSelectsAndFilters() throws Exception {
		assertEquals(EXPAND, run("expand", template("expand")));
		// Changing == to != on color expects NOT before each color term, and == to >= on Frozen
		// expects ]>=Frozen, in both the bo and rel filters.
		assertEquals(EXPAND.replaceAll("(\\[\\w+\\.color)", "NOT $1").replace("]:Frozen", "]>=Frozen"),
				run("expand", template("expand").replace("]==Red", "]!=Red").replace("==Frozen", ">=Frozen")));
	}

	@Test
	public void fetchSkipsSetsAndGivesSimpleAndSemanticRelationFetches() throws Exception {
		assertEquals("""
				addSimple[Q1, true]
				Q1.addSelect[bo.name]
				Q1.addSelect[bo.part_number]
				Q1.addSizeSelect[bo.from[ebom]]
				Q1.addRootPhysicalID[A1]
				Q1.addRootPhysicalID[A2]
				addSimple[Q2, false]
				Q2.addSelect[ro.quantity]
				Q2.addRootPhysicalID[R1]
				Q2.addRootPhysicalID[R2]
				addSimple[Q3, true]
				Q3.addSelect[bo.name]
				addSemanticRelation[SR3]
				SR3.addSelect[path.type]
				SR3.addSelect[path.owner]
				Q3.addRootPhysicalID[A1]
				SR3.addRootPhysicalID[A1]
				Q3.addRootPhysicalID[A2]
				SR3.addRootPhysicalID[A2]
				""", run("fetch", template("fetch")));
	}

	@Test
	public void badTemplatesAreRefusedWithCatalogMessages() throws Exception {
		String expand = template("expand");
		// Each case edits the expand template to break one rule and expects that rule's message.
		assertRefused("No label given: no parser defined.", "expand", expand.replace("E1", ""));
		assertRefused("Function expand_all not supported with expand_all.", "expand",
				expand.replace("expand_set", "expand_all"));
		assertRefused("Size selects are not supported in an expand.", "expand", expand.replace("name ", "name.size "));
		assertRefused("Iterative filter not supported: Unexpected text in MQL where clause: current", "expand",
				expand.replace("<wherebo>", "<wherebo>current=="));
		assertRefused("Iterative filter not supported: Unexpected text in MQL where clause: current", "expand",
				expand.replace("<whererel>", "<whererel>current=="));
		// The template text itself is "query_bus_set", not XML, so parsing fails at the prolog.
		assertRefused("Template is not well-formed XML: Content is not allowed in prolog.", "fetch", "query_bus_set");
	}

	/**
	 * Fails the test when no exception comes; a wrong message fails assertEquals.
	 */
	private static void assertRefused(String message, String kind, String template) {
		try {
			run(kind, template);
			fail();
		} catch (CVTException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
