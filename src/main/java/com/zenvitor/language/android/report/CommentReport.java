/*
 * A report about a comment. It adds a comment id and a numeric type, each cached in a field and
 * written to the JSON under "commentid" and "type".
 */
package com.zenvitor.language.android.report;

public class CommentReport extends ReportBase {

	public CommentReport(String index) {
		super(index);
	}
	
	public CommentReport() {

	}
	
	private String commentId;
	private Integer type;
	
	public void setCommentId(String value) {
		commentId = value;
		putValue("commentid", (Object) commentId);
	}
	
	String getCommentId() {
		if (commentId == null)
			commentId = getString("commentid");
		return commentId;
	}
	
	public void setType(int value) {
		this.type = value;
		putValue("type", type);
	}
	
	@Override
	public int getType() {
		if (type == null)
			type = getInt("type");
		return type;
	}
}
