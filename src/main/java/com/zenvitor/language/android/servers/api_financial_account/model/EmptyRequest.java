/*
 * JsonWrapper subclass with no members, used as the body type for performAction.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class EmptyRequest extends JsonWrapper {
}
