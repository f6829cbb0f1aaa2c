/*
 * Holds the signed-in account in memory and, on onLoggedIn, writes its email and token to the
 * private "login" preferences. setAccount must come before onLoggedIn, which reads the held
 * account.
 */
package com.dorvavo.magclonerreader.account;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/** onLoggedIn() saves the account, so that it takes effect. */
@Singleton
public class LoginManager {

	private final SharedPreferences preferences;
	private Account account;

	@Inject
	public LoginManager(Context context) {
		preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void onLoggedIn() {
		// apply writes asynchronously and returns at once.
		preferences.edit().putString("email", account.Email).putString("token", account.Token).apply();
	}

	/**
	 * Gson target for account answers; Token is null in the answer to a reset.
	 */
	public static class Account {
		public String Email;
		public String Token;
	}
}
