/*
 * Hosts the sign-in and registration popup. It finds the form views, hands them all to a
 * LoginController that drives the form, and reacts to the controller through the Listener
 * callbacks. A completed step marks the user as logged in and returns result 3008. Cancelling
 * closes with no result set. A print-subscription button returns 3007, and for single-title apps
 * it is revealed only when the server reports a print subscription for the title.
 */
package com.dorvavo.magclonerbase.ui.popups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvavo.magclonerbase.application.BaseApplication;
import com.dorvavo.magclonerbase.login.LoginController;
import com.dorvavo.magclonerbase.network.ApiRequests;
import com.dorvavo.magclonerreader.account.LoginManager;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs;
import com.dorvavo.magclonerreader.ui.PopupBase;
import com.dorvavo.magclonerreader.utils.MagazineManager;
import com.triactivemedia.boxingnewsus.R;

import javax.inject.Inject;

public class PopupLoginRegister extends PopupBase implements LoginController.Listener{

    @Inject LoginManager loginManager;
    @Inject MagazineManager magazineManager;
    @Inject ApiRequests apiRequests;

    private TextView passwordLabel;
    private AutoCompleteTextView emailField;
    private EditText password1Field;
    private EditText password2Field;
    private Button nextStepButton;
    private Button printSubButton;
    private LinearLayout accountPasswordLayout;
    private View loadingScreen;
    private Context context;

    private LoginController presenter;

    private RadioButton newRadio;
    private RadioButton existingRadio;
    private TextView radioTitle;
    private TextView passwordDescription;
    private Button forgottenPasswordButton;

    /**
     * Both entry points use request code 1001, so the result arrives in the calling fragment's or
     * activity's onActivityResult.
     */
    public static void showLogin(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PopupLoginRegister.class);
        fragment.startActivityForResult(intent, 1001);
    }

    public static void showLogin(Activity activity) {
        Intent intent = new Intent(activity, PopupLoginRegister.class);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void injectDependencies() {
        ((BaseApplication)getApplication()).getComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_loginregister);

        if (userSession.isTablet())
            setupTabletWindow();

        // initViews must run before the LoginController is built, because the controller receives
        // the view references found there.
        setupActionBar();
        context = this;
        initViews();

        presenter = new LoginController(
                context,
                this,
                emailField,
                passwordLabel,
                password1Field,
                password2Field,
                nextStepButton,
                accountPasswordLayout,
                true,
                newRadio,
                existingRadio,
                radioTitle,
                passwordDescription,
                forgottenPasswordButton
        );
    }

    @Override
    protected void initViews() {
        super.initViews();
        passwordLabel = (TextView) findViewById(R.id.login_textview_password);
        emailField = (AutoCompleteTextView) findViewById(R.id.login_auto_complete_email);
        password1Field = (EditText) findViewById(R.id.login_edittext_password1);
        password2Field = (EditText) findViewById(R.id.login_edittext_password2);
        nextStepButton = (Button) findViewById(R.id.login_button_nextstep);
        accountPasswordLayout = (LinearLayout) findViewById(R.id.login_lin_account_password);
        loadingScreen = findViewById(R.id.login_loading_screen);

        printSubButton = (Button) findViewById(R.id.login_button_print_sub);

        // Returns 3007 without touching login state, leaving the next step to the caller.
        printSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(3007);
                finish();
            }
        });

        // The check runs partway through the view lookup, but printSubButton is already assigned,
        // and that is the only view the response touches.
        if (!magazineManager.isMultiTitle()){
            checkPrintSubscription();
        }

        newRadio = (RadioButton) findViewById(R.id.login_radio_new);
        existingRadio = (RadioButton) findViewById(R.id.login_radio_existing);
        radioTitle = (TextView) findViewById(R.id.login_radio_title);
        passwordDescription = (TextView) findViewById(R.id.login_textview_password_description);
        forgottenPasswordButton = (Button) findViewById(R.id.login_button_forgotten_password);

        TextView terms = (TextView)findViewById(R.id.login_terms_textview);
        terms.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onCancel() {
        finish();
    }

    /**
     * loginManager is told first, so logged-in state is recorded before the caller handles 3008.
     * The getData flag is not read here.
     */
    @Override
    public void onStepComplete(boolean getData) {
        loginManager.onLoggedIn();

        setResult(3008);
        finish();
    }

    @Override
    public void onResult(int result) {
    }

    @Override
    public void showLoading(){
        // Shows the full-screen loading overlay at the controller's request; hideLoading removes
        // it.
        loadingScreen.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideLoading(){
        loadingScreen.setVisibility(View.GONE);
    }

    /**
     * The request is asynchronous. The button keeps its layout visibility unless the response
     * carries a value with HasPrintSubscription true. A null response, a null value or any network
     * error leaves it unchanged, because the error listener does nothing.
     */
    private void checkPrintSubscription(){
        Magazine magazine = magazineManager.getMagazine();

        apiRequests.getPrintSubs(magazine.getTitleGuid(), new Response.Listener<GetPrintSubs>() {
            @Override
            public void onResponse(GetPrintSubs response) {
                if (response != null){
                    if (response.value != null){
                        if (response.value.HasPrintSubscription){
                            printSubButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

}
