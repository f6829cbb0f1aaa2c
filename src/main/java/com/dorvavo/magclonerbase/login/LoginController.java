/*
 * Runs the email-and-password step of a login popup. It switches the views it is given between
 * new-account and existing-account modes, checks the input locally, and sends login, register or
 * reset calls through ApiRequests. The object is itself the click listener and both Volley
 * callbacks, so answers come back to onResponse or onErrorResponse. Those report progress to the
 * Listener and put error messages on fields. A successful login or register only hands the account
 * to LoginManager and calls onStepComplete; the popup decides what follows.
 */
package com.dorvavo.magclonerbase.login;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvavo.magclonerbase.application.BaseApplication;
import com.dorvavo.magclonerbase.network.ApiRequests;
import com.dorvavo.magclonerreader.account.LoginManager;
import com.triactivemedia.boxingnewsus.R;

import javax.inject.Inject;

public class LoginController implements View.OnClickListener, Response.Listener<LoginManager.Account>, Response.ErrorListener {

	/**
	 * Callbacks to the hosting popup; of these, this class calls showLoading, hideLoading and
	 * onStepComplete.
	 */
	public interface Listener {
		void onCancel();
		void onStepComplete(boolean getData);
		void onResult(int result);
		void showLoading();
		void hideLoading();
	}

	/**
	 * Filled by the injection in the constructor's first line, before any other field is set.
	 */
	@Inject LoginManager loginManager;
	@Inject ApiRequests apiRequests;

	private final Context context;
	private final Listener listener;
	private final TextView emailField, passwordLabel, password1Field, password2Field, passwordDescription;
	private final View accountPasswordLayout, forgottenPasswordButton;
	/**
	 * False until a radio is tapped, so tapping next step before choosing treats the input as a
	 * login.
	 */
	private boolean newAccount;

	/** @param allowRegister offers a new account */
	public LoginController(Context context, Listener listener, TextView emailField, TextView passwordLabel,
						   TextView password1Field, TextView password2Field, View nextStepButton,
						   View accountPasswordLayout, boolean allowRegister, View newRadio,
						   View existingRadio, View radioTitle, TextView passwordDescription,
						   View forgottenPasswordButton) {
		((BaseApplication) context.getApplicationContext()).getComponent().inject(this);
		this.context = context;
		this.listener = listener;
		this.emailField = emailField;
		this.passwordLabel = passwordLabel;
		this.password1Field = password1Field;
		this.password2Field = password2Field;
		this.accountPasswordLayout = accountPasswordLayout;
		this.passwordDescription = passwordDescription;
		this.forgottenPasswordButton = forgottenPasswordButton;

		// Hides only the new-account choice; the existing-account path is always offered.
		if (!allowRegister)
			newRadio.setVisibility(View.GONE);
		newRadio.setOnClickListener(this);
		existingRadio.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		// All four views share this listener; onClick tells the radios apart by id and the
		// forgotten-password button by identity.
		forgottenPasswordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Radio taps only reshape the form: a new account shows the second password field and the
		// "new" texts, while an existing one shows the forgotten-password button.
		if (id == R.id.login_radio_new || id == R.id.login_radio_existing) {
			newAccount = id == R.id.login_radio_new;
			accountPasswordLayout.setVisibility(View.VISIBLE);
			password2Field.setVisibility(newAccount ? View.VISIBLE : View.GONE);
			forgottenPasswordButton.setVisibility(newAccount ? View.GONE : View.VISIBLE);
			passwordLabel.setText(newAccount ? R.string.login_password_new : R.string.login_password);
			passwordDescription.setText(newAccount ? R.string.login_password_description_new : R.string.login_password_description);
			return;
		}

		// Only the email is trimmed; the password is sent as typed, spaces included.
		String email = emailField.getText().toString().trim();
		String password = password1Field.getText().toString();
		// Checks run in order and stop at the first failure: email format, then the
		// forgotten-password tap (which needs no password), then an empty password, then a
		// differing confirmation for new accounts. For example, "reader@" fails the pattern and
		// nothing is sent.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			emailField.setError(context.getString(R.string.login_error_email));
		else if (view == forgottenPasswordButton)
			send("reset", email, null);
		else if (password.isEmpty())
			password1Field.setError(context.getString(R.string.login_error_password));
		else if (newAccount && !password.equals(password2Field.getText().toString()))
			password2Field.setError(context.getString(R.string.login_error_passwords_differ));
		else
			send(newAccount ? "register" : "login", email, password);
	}

	private void send(String call, String email, String password) {
		// showLoading comes before the request, and each callback below calls hideLoading first,
		// so every request is paired with one hide.
		listener.showLoading();
		// This object is passed as both the success listener and the error listener.
		apiRequests.account(call, email, password, this, this);
	}

	@Override
	public void onResponse(LoginManager.Account account) {
		listener.hideLoading();
		// A reset is answered with no token.
		if (account.Token == null) {
			// A reset only shows a toast; the Listener is not told, and loading was already hidden
			// above.
			Toast.makeText(context, R.string.login_reset_sent, Toast.LENGTH_LONG).show();
		} else {
			// Keeps the account in memory only; LoginManager writes it to preferences when
			// onLoggedIn is called.
			loginManager.setAccount(account);
			listener.onStepComplete(true);
		}
	}

	/** 401: wrong password; 409: email taken; 404: unknown email */
	@Override
	public void onErrorResponse(VolleyError error) {
		listener.hideLoading();
		// With no network response, for example a failed connection, status is 0 and falls through
		// to the server-error message.
		int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
		// A 401 marks the password field. Every other status marks the email field, with "taken"
		// for 409, "unknown" for 404 and a server error otherwise.
		if (status == 401)
			password1Field.setError(context.getString(R.string.login_error_wrong_password));
		else
			emailField.setError(context.getString(status == 409 ? R.string.login_error_email_taken
					: status == 404 ? R.string.login_error_unknown_email : R.string.login_error_server));
	}
}
