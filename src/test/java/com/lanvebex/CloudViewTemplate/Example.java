/*
 * Runs the converter on one template against dynamic-proxy query parameters, so each call it makes
 * is printed with its name and arguments.
 */
package com.lanvebex.CloudViewTemplate;

import com.lanvebex.CloudViewTemplateBase.CVTException;
import com.lanvebex.cv.query.expand.ExpandQueryParamInterface;
import com.lanvebex.cv.query.fetch.FetchQueryParamInterface;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Consumer;

// Does the CloudView query layer's part: hands the converter query parameters that print each call they get.
// Run: mvn -q test-compile exec:java -Dexec.args="expand|fetch TEMPLATE.xml"
public class Example {
	public static void main(String[] args) throws Exception {
		// The first argument picks expand or fetch, and the second is the template path.
		run(args[0], new FileInputStream(args[1]), System.out::println);
	}

	static void run(String kind, InputStream template, Consumer<String> out) throws CVTException {
		CloudViewTemplateConverter converter = new CloudViewTemplateConverter(template, 1);
		if (kind.equals("expand"))
			converter.build(_host(ExpandQueryParamInterface.class, "", out));
		else
			converter.build(_host(FetchQueryParamInterface.class, "", out));
	}

	private static <T> T _host(Class<T> type, String prefix, Consumer<String> out) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			out.accept(prefix + method.getName() + Arrays.toString(args));
			// Calls that return an interface, like addSimple, get a child proxy whose prefix is
			// the first argument plus a dot, so later calls print as Q1.addSelect[...]; other
			// calls return null.
			return method.getReturnType().isInterface() ? _host(method.getReturnType(), args[0] + ".", out) : null;
		}));
	}
}
