/*
 * A report whose type is always 0, which ReportTask sends as a user report.
 */
package com.zenvitor.language.android.report;

public class PostReport extends ReportBase {
	public PostReport(String index) {
		super(index);
	}
	
	public PostReport() {

	}

	@Override
	public int getType() {
		return 0;
	}
}
