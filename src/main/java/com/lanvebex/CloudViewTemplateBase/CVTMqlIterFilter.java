/*
 * Ordered per-type filter groups, one for each type test, in clause order.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.util.ArrayList;

public class CVTMqlIterFilter extends ArrayList<CVTMqlIterFilterPerType> {
}
