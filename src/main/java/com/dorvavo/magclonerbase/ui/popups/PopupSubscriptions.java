/*
 * Offers the title's subscription plans in a popup. show puts the plan list, single-issue price,
 * issue and colours in the intent, and onCreate reads them back to fill the cover, price and
 * frequency, then adds one option view per plan. Before the option views are built, each plan's
 * saving percentage is computed with SubscriptionPricing to choose one best-value plan to badge.
 * Choosing a plan while online returns result 3002 with that plan under EXTRA_SELECTED_SUB and
 * logs an analytics event. The info menu item opens a help dialog.
 */
package com.dorvavo.magclonerbase.ui.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavo.magclonerbase.views.ViewCornerTriangle;
import com.dorvavo.magclonerreader.analytics.Analytics;
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;
import com.dorvavo.magclonerreader.pricing.SubscriptionPricing;
import com.dorvavo.magclonerreader.ui.PopupBase;
import com.dorvavo.magclonerreader.utils.DialogHelper;
import com.dorvavo.magclonerreader.utils.Logger;
import com.triactivemedia.boxingnewsus.R;

public class PopupSubscriptions extends PopupBase
{
	private static final String EXTRA_SUBS = "subs";
	private static final String EXTRA_PRICE = "price";
	private static final String EXTRA_ISSUE = "issue";
	/**
	 * Public so that the caller can read the chosen plan from the result intent.
	 */
	public static final String EXTRA_SELECTED_SUB = "selectedsub";

	private GetSubscriptions.GetSubscriptionsValue subscriptions;
	private Issue issue;
	private Context context;

	private ImageView coverView;
	private TextView frequencyView;
	private LinearLayout subsContainer;
	private TextView priceLabel;
	private TextView priceAmountView;

	/**
	 * Request code 1001 routes the result to the given fragment's onActivityResult.
	 */
	public static void show(Fragment fragment, GetSubscriptions.GetSubscriptionsValue subs, String singleIssuePrice, Issue magissue, int colour, int accent) {

		Intent intent = new Intent(fragment.getActivity(), PopupSubscriptions.class);
		intent.putExtra(EXTRA_SUBS, subs);
		intent.putExtra(EXTRA_PRICE, singleIssuePrice);
		intent.putExtra(EXTRA_ISSUE, magissue);

		intent.putExtra("toolbar_colour", colour);
		intent.putExtra("button_colour", accent);

		fragment.startActivityForResult(intent, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_subscriptions);

		setupPopupWindow();
		context = this;

		// bindSubscriptions fills the views that initViews finds, so the two calls must stay in
		// this order.
		initViews();
		bindSubscriptions();
		setupActionBar();
	}

	@Override
	protected void initViews() {
		super.initViews();

		coverView = (ImageView) findViewById(R.id.popup_subscriptions_imageview_cover);
		frequencyView = (TextView) findViewById(R.id.popup_subscriptions_textview_frequency_amount);
		priceLabel = (TextView) findViewById(R.id.popup_subscriptions_textview_issue_price);
		priceAmountView = (TextView) findViewById(R.id.popup_subscriptions_textview_issue_price_amount);
		subsContainer = (LinearLayout) findViewById(R.id.popup_subscriptions_linearlayout_subs);
	}

	private void bindSubscriptions() {
		subscriptions = getIntent().getParcelableExtra(EXTRA_SUBS);
		// A missing plan list is logged, and the popup stays open with unfilled views; the issue
		// is not read in that case.
		if (subscriptions == null) {
			Logger.e("PopupSubscription", "Subscriptions were null");
			return;
		}

		issue = getIntent().getParcelableExtra(EXTRA_ISSUE);
		imageLoader.loadImage(issue.getLowCoverUrl(), coverView, false);

		String price = getIntent().getStringExtra(EXTRA_PRICE);
		// A null or empty price hides both the label and the amount with INVISIBLE, so they keep
		// their space in the layout.
		if (price != null && !price.equals("")) {
			priceAmountView.setVisibility(View.VISIBLE);
			priceAmountView.setText(price);
		} else {
			priceAmountView.setVisibility(View.INVISIBLE);
			priceLabel.setVisibility(View.INVISIBLE);
		}

		frequencyView.setText(String.valueOf(subscriptions.getFrequency()));

		// Calculate the "best value" subscription
		long bestValue = 0;
		int bestValueSubId = 0;
		// A best value is chosen only when there are two or more plans. bestValue starts at 0, so
		// a plan needs a positive saving to win, and a strict greater-than keeps the first of any
		// tie. For example, savings of 10, 25 and 25 badge the first 25 plan.
		if (subscriptions.getListSubsInfoAppData().size() > 1) {
			for (SubsInfoAppData sub : subscriptions.getListSubsInfoAppData()) {

                SubscriptionPricing subPricing = new SubscriptionPricing(sub, issue, subscriptions.getFrequency());

				if (subPricing.getSavingPercent() > bestValue) {
					bestValue = subPricing.getSavingPercent();
					bestValueSubId = sub.getSubscriptionId();
				}
			}
		}

		// Add one view per subscription
		for (SubsInfoAppData sub : subscriptions.getListSubsInfoAppData()) {

			View v = LayoutInflater.from(this).inflate(R.layout.popup_subscriptions_sub, null, false);

			// Force layout weight == 1
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// With weight 1 and WRAP_CONTENT, the option views share the container's spare space
			// equally.
			lp.weight = 1;
			v.setLayoutParams(lp);

			// The best-value badge is decided by matching subscription ids against the winner
			// found above.
			bindSubscriptionOption(sub, v, sub.getSubscriptionId() == bestValueSubId);
			subsContainer.addView(v);
		}
	}

	private void bindSubscriptionOption(final SubsInfoAppData sub, View v, boolean bestValue) {
		TextView duration = (TextView) v.findViewById(R.id.popup_subscriptions_sub_textview_duration);
		duration.setText(sub.getName(context));

        SubscriptionPricing pricing = new SubscriptionPricing(sub, issue, subscriptions.getFrequency());

        String pricePerIssue = pricing.getPricePerIssue();

		// The per-issue price line appears only when the plan saves more than 5 percent. The span
		// starts at the first occurrence of the price in the formatted text and runs for the
		// price's length. For example, a 4-character price found at index 6 is highlighted from 6
		// to 10.
		if (pricePerIssue != null && !pricePerIssue.equals("") && pricing.getSavingPercent() > 5) {
			try {
				String pricePerIssueString = String.format(getString(R.string.subscriptions_price_per_issue), pricePerIssue);

				if (pricePerIssueString != null) {
					int start = pricePerIssueString.indexOf(pricePerIssue);
					int end = pricePerIssueString.indexOf(pricePerIssue) + pricePerIssue.length();

					Spannable spannable = new SpannableString(pricePerIssueString);
					spannable.setSpan(new ForegroundColorSpan(getHighlightColour(accentColour)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					TextView details = (TextView) v.findViewById(R.id.popup_subscriptions_sub_textview_details);
					details.setText(spannable);
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}

		// The second detail line shows trial text, with days and price, for a free trial of
		// positive length. Otherwise it shows a saving above 5 percent, for example 12 becomes
		// "12%". In any other case the line keeps its layout text.
		if (sub.hasFreeTrial() && sub.getTrialLengthDays() > 0) {
			((TextView) v.findViewById(R.id.popup_subscriptions_sub_textview_details2)).setText(String.format(getString(R.string.subscriptions_free_trial_length), sub.getTrialLengthDays(), sub.getHumanPrice()));
		} else if (pricing.getSavingPercent() > 5)
			((TextView) v.findViewById(R.id.popup_subscriptions_sub_textview_details2)).setText(String.format(getString(R.string.subscriptions_save_percentage), pricing.getSavingPercent() + "%"));

		AppCompatButton button = (AppCompatButton) v.findViewById(R.id.popup_subscriptions_sub_button);
		// Trial plans show a start-trial label on the button instead of the price.
		if (sub.hasFreeTrial())
			button.setText(R.string.subscriptions_start_trial);
		else
			button.setText(sub.getHumanPrice());

		if (accentColour != 0) {
			button.setSupportBackgroundTintList(ColorStateList.valueOf(accentColour));
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // The result is set before tracking and finish. The event label uses months for
                // auto-renewing plans and issues otherwise: a 12-month renewing plan logs
                // ClickSubscription_12_Months, and a 6-issue plan logs ClickSubscription_6_Issues.
                if (userSession.isOnline()) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_SUB, sub);
                    setResult(3002, intent);

					Analytics.trackEvent(context, "Homepage",
                            "Subscriptions",
							"ClickSubscription_" + (sub.isAutorenewable() ? sub.getNumberOfMonths() + "_Months" : sub.getNumberOfIssues() + "_Issues")
					);

                    finish();
                }
                else {
                    DialogHelper.showNoConnectionDialog(context);
                }

			}
		});

		// The best-value badge is shown, and its corner triangle takes the accent colour only when
		// that colour is non-zero.
		if (bestValue) {

			v.findViewById(R.id.popup_subscriptions_sub_best_value).setVisibility(View.VISIBLE);

			if (accentColour != 0) {
				ViewCornerTriangle triangle = (ViewCornerTriangle) v.findViewById(R.id.popup_subscriptions_triangle);
				triangle.setColour(accentColour);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.subscription_details, menu);
		// Returning true here makes the info menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		if (item.getItemId() == R.id.menu_subs_info) {
			showSubsInfoDialog();
			result = true;
		}
		if (!result)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Show the subscription help dialog
	 */
	private void showSubsInfoDialog() {
		// Any failure while inflating or showing the dialog is printed and swallowed, so the menu
		// tap simply has no effect.
		try {
			View subDialog = LayoutInflater.from(context).inflate(R.layout.popup_subscriptions_help, null);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(subDialog)
					.setTitle(R.string.menu_subs_info)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					})
					.setCancelable(true);

			AlertDialog alert = dialogBuilder.create();
			alert.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
