// Stand-in for com.google.android.gms.common.AccountPicker of Google Play services: the intent of
// Play services' account chooser. Nothing here answers it; its result (the account name under
// AccountManager.KEY_ACCOUNT_NAME) comes from whoever handles the intent, e.g. a test.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
		intent.putExtra("allowableAccountTypes", allowableAccountTypes);
		intent.putExtra("alwaysPromptForAccount", alwaysPromptForAccount);
		return intent;
	}
}
