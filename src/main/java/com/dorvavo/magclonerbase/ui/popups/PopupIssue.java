/*
 * Shows one issue's details in a popup activity that is started for a result. Callers put the
 * issue and two colours in the intent, and onCreate reads them back, finds the views, and binds
 * the title, synopsis, custom and ePub markers, cover, price button and a horizontal strip of
 * preview thumbnails. The buy button hands the issue back with result code 3001. Tapping a
 * thumbnail opens the page preview. Any non-cancelled result from an activity started here is
 * passed straight back to this popup's caller. The thumbnail adapter is an inner class, so it
 * reads the outer issue, image loader and openPreview directly.
 */
package com.dorvavo.magclonerbase.ui.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavo.magclonerbase.application.BaseApplication;
import com.dorvavo.magclonerbase.ui.activities.ActivityPreview;
import com.dorvavo.magclonerbase.views.MagazineTypeIcon;
import com.dorvavo.magclonerbase.views.PreCachingLayoutManager;
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.ui.BaseFragment;
import com.dorvavo.magclonerreader.ui.PopupBase;
import com.dorvavo.magclonerreader.utils.DeviceInfo;
import com.dorvavo.magclonerreader.utils.DialogHelper;
import com.dorvavo.magclonerreader.utils.MagazineManager;
import com.dorvavo.magclonerreader.utils.ShareHelper;
import com.triactivemedia.boxingnewsus.R;

import java.util.ArrayList;

import javax.inject.Inject;

public class PopupIssue extends PopupBase
{
    private static final String EXTRA_SUBS = "subs";

    @Inject ShareHelper shareHelper;
    @Inject MagazineManager magazineManager;

    private Activity activity;
    private Issue issue;
    private GetSubscriptions.GetSubscriptionsValue subscriptions; // Not currently used
    /**
     * Key under which the Issue parcelable travels both into this popup and back out in the 3001
     * buy result, so callers read the chosen issue with the same key.
     */
    public static final String EXTRA_ISSUE = "issue";

    /**
     * A synopsis must be longer than this many characters to count as worth showing; bindSynopsis
     * compares with a strict greater-than.
     */
    private static final int MIN_SYNOPSIS_LENGTH = 30;

    private TextView titleView;
    private TextView descriptionView;
    private TextView titleNameView;
    private TextView titleDescriptionView;
    private ImageView coverView;
    private AppCompatButton buyButton;
    private TextView customTextView;

    private View customView;
    private View epubView;

    private RecyclerView previewList;

    /**
     * Request code 1001 routes the result to the given fragment's onActivityResult. A null
     * fragment or issue makes this a no-op. transitionView is accepted but not used here.
     */
    public static void showIssue(BaseFragment context, Issue issue, View transitionView, int colour, int colorAccent) {

        if (context == null || issue == null) {
            return;
        }
        Intent intent = new Intent(context.getActivity(), PopupIssue.class);
        intent.putExtra(EXTRA_ISSUE, issue);

        intent.putExtra("toolbar_colour", colour);
        intent.putExtra("button_colour", colorAccent);

        context.startActivityForResult(intent, 1001);

    }

    /**
     * Same as showIssue, except that on Lollipop or later it passes the options bundle to
     * startActivityForResult; earlier devices get a plain start. On those newer devices options
     * must be non-null, because toBundle is called on it.
     */
    public static void showIssueWithOptions(BaseFragment context, Issue issue, int colour, int colorAccent, ActivityOptionsCompat options) {

        if (context == null || issue == null) {
            return;
        }
        Intent intent = new Intent(context.getActivity(), PopupIssue.class);
        intent.putExtra(EXTRA_ISSUE, issue);

        intent.putExtra("toolbar_colour", colour);
        intent.putExtra("button_colour", colorAccent);

        if (DeviceInfo.isLollipopOrLater()){
            context.startActivityForResult(intent, 1001, options.toBundle());
        }
        else {
            context.startActivityForResult(intent, 1001);
        }

    }

    @Override
    public void injectDependencies() {
        ((BaseApplication)getApplication()).getComponent().inject(this);
    }

    /**
     * initViews must run before bindIssue and applyButtonTint, because both write into view fields
     * that initViews assigns. The issue is read from the intent before binding for the same
     * reason.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_issue);

        if (userSession.isTablet())
            setupTabletWindow();

        this.activity = this;
		this.issue = getIntent().getParcelableExtra(EXTRA_ISSUE);
        this.subscriptions = getIntent().getParcelableExtra(EXTRA_SUBS);

        initViews();
        bindIssue();
        setupActionBar();
        applyButtonTint();

        // When the issue has no title name, the window keeps whatever title it already had.
        if (issue.getTitleName() != null)
            setTitle(issue.getTitleName());

    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initViews() {
        super.initViews();

        titleView = (TextView) findViewById(R.id.popup_issue_textview_title);
        descriptionView = (TextView) findViewById(R.id.popup_issue_textview_description);

        titleNameView = (TextView) findViewById(R.id.popup_issue_textview_title_name);
        titleDescriptionView = (TextView) findViewById(R.id.popup_issue_textview_title_description);

        coverView = (ImageView) findViewById(R.id.popup_issue_imageview_cover);
        buyButton = (AppCompatButton) findViewById(R.id.popup_issue_button_buy_issue);
        // No purchase happens here. When online, the popup returns the issue with result code 3001
        // and closes, leaving the purchase to the caller. When offline, it only shows the
        // no-connection dialog and stays open.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userSession.isOnline()) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ISSUE, issue);
                    setResult(3001, intent);
                    finish();
                }
                else {
                    DialogHelper.showNoConnectionDialog(activity);
                }
            }
        });

        customTextView = (TextView) findViewById(R.id.popup_issue_textview_custom);

        customView = findViewById(R.id.popup_issue_custom);
        epubView = findViewById(R.id.popup_issue_epub);

        MagazineTypeIcon customIcon = (MagazineTypeIcon) findViewById(R.id.popup_issue_custom_icon);
        MagazineTypeIcon epubIcon = (MagazineTypeIcon) findViewById(R.id.popup_issue_epub_icon);

        customIcon.setBackgroundColor(accentColour);
        epubIcon.setBackgroundColor(accentColour);

        previewList = (RecyclerView) findViewById(R.id.popup_issue_recyclerview_preview);

    }

    private void bindIssue() {
        if (issue != null) {
            titleView.setText(issue.getName());
            bindSynopsis();

            // The custom block shows only when the issue is custom and the session's custom mode
            // is not NONE. Its text differs for issues offered only in custom form.
            if (issue.isCustom() && userSession.getCustomMode() != DeviceInfo.CustomMode.NONE) {
                customView.setVisibility(View.VISIBLE);
                if (issue.isCustomOnly()){
                    customTextView.setText(R.string.issue_popup_custom_only);
                }
                else {
                    customTextView.setText(R.string.issue_popup_custom);
                }
            } else {
                customView.setVisibility(View.GONE);
            }

            // This line only ever hides the ePub marker, so for issues that have ePub the marker
            // keeps its layout's default visibility.
            if (!issue.getHasEPub()) {
                epubView.setVisibility(View.GONE);
            }

            loadCover();
            setupPreview();

            // Button order of precedence: if purchasing is disabled, the button is hidden;
            // otherwise free issues read Download, issues with a human price show that price, and
            // the rest fall back to the generic buy label.
            if (magazineManager.isPurchasingDisabled()){
                buyButton.setVisibility(View.GONE);
            }
            else if (issue.isFree()) {
                buyButton.setText(R.string.download);
            } else if (issue.getHumanPrice() != null)
                buyButton.setText(issue.getHumanPrice());
            else
                buyButton.setText(R.string.store_buy);

            // When the magazine is set to show the title in the action bar, the issue's title name
            // replaces the bar title if a bar exists.
            if (MagazineManager.showTitleInActionBar(this)){
                if (getSupportActionBar() != null){
                    getSupportActionBar().setTitle(issue.getTitleName());
                }
            }
        }
    }

    /**
     * An issue synopsis over 30 characters fills the description, and a title synopsis over 30
     * characters also fills the title block. If the issue synopsis is null or 30 characters or
     * fewer, any non-null title synopsis, whatever its length, goes into the description instead.
     * For example, a 20-character issue synopsis and a 10-character title synopsis show the
     * 10-character title synopsis.
     */
    private void bindSynopsis() {
        if (issue.getIssueSynopsis() != null && issue.getIssueSynopsis().length() > MIN_SYNOPSIS_LENGTH) {
            descriptionView.setText(issue.getIssueSynopsis());

            if (issue.getTitleSynopsis() != null && issue.getTitleSynopsis().length() > MIN_SYNOPSIS_LENGTH) {
                titleNameView.setText(issue.getTitleName());
                titleDescriptionView.setText(issue.getTitleSynopsis());
            }
        } else if (issue.getTitleSynopsis() != null)
            descriptionView.setText(issue.getTitleSynopsis());
    }


    /**
     * The cover uses the low-resolution URL. The drawable loaded here is where shareIssueCover
     * later takes its bitmap from.
     */
    private void loadCover() {
        imageLoader.loadImage(issue.getLowCoverUrl(), coverView, false);
    }

    private void setupPreview(){
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Thumbnails scroll horizontally, and the layout is reversed for right-to-left issues so
        // they read in the issue's direction.
        layoutManager.setReverseLayout(issue.getIsRtl());

        previewList.setLayoutManager(layoutManager);
        previewList.setAdapter(new ThumbnailAdapter(this, issue.getPreviewPages(), issue.isCustomOnly()));
    }

    /**
     * page is the page number handed to ActivityPreview, and the tapped thumbnail image is passed
     * as the transition view.
     */
    private void openPreview(int page, View transitionView) {
        ActivityPreview.show(this, issue, null, issue.isCustomOnly(), page, transitionView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.issue_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.menu_share_single) {
            shareIssueCover();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A null drawable or a drawable that is not a BitmapDrawable makes the cast or getBitmap
     * throw. In that case cover stays null and the share goes ahead without an image. Nothing is
     * launched if shareHelper returns no intent.
     */
    private void shareIssueCover() {
        Bitmap cover = null;
        try {
            cover = ((BitmapDrawable) coverView.getDrawable()).getBitmap();
        } catch (Exception ex) {
            // Don't share image
        }

        Intent shareIntent = shareHelper.createShareIntent(issue, cover);
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from activities started here, such as the preview, are forwarded unchanged along
        // with their data, and this popup closes, so the caller of showIssue receives them
        // directly. A cancelled child result leaves the popup open.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void applyButtonTint(){
        // An accent colour of 0 skips the tint and leaves the button's layout background.
        if (accentColour != 0)
            buyButton.setSupportBackgroundTintList(ColorStateList.valueOf(accentColour));
    }

	@Override
    protected void setupActionBar() {
        super.setupActionBar();

        // Only phones get the up arrow; tablets keep the base action bar setup.
        if (!userSession.isTablet()){
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override
    protected boolean shouldShowLeftNav() {
        // Left navigation appears only on Lollipop or later phones.
        return DeviceInfo.isLollipopOrLater() && !userSession.isTablet();
    }

    /**
     * Feeds the preview strip. In custom-only mode it always reports 8 items, addressed by
     * position, and ignores the page list. Otherwise there is one item per entry in pages.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter{
        private ArrayList<Integer> pages;
        private final boolean customOnly;

        public ThumbnailAdapter(Context context, ArrayList<Integer> pageNumbers, boolean isCustomOnly) {
            pages = pageNumbers;
            customOnly = isCustomOnly;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The item is inflated with no parent, so the parent does not apply the root's layout
            // attributes.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_issue_thumbnail, null);
            return new ThumbnailViewHolder(v);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThumbnail((ThumbnailViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (customOnly){
                return 8;
            }
            else {
                return pages.size();
            }
        }

        public void bindThumbnail(final ThumbnailViewHolder viewHolder, int position){
            imageLoader.loadPreviewImage(issue.getPreviewPageUrl(position, customOnly), viewHolder.imageView, false, true);

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time rather than the bound position, so a
                    // recycled holder opens the page it currently shows. Custom-only mode opens
                    // the position itself; otherwise the stored page number is used. For example,
                    // with pages [1, 5, 9], tapping the second thumbnail opens page 5.
                    openPreview(customOnly ? viewHolder.getAdapterPosition() : pages.get(viewHolder.getAdapterPosition()), viewHolder.imageView);
                }
            });
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder{
            public FrameLayout rootView;
            public ImageView imageView;

            public ThumbnailViewHolder(View v) {
                super(v);
                rootView = (FrameLayout) v.findViewById(R.id.popup_issue_thumbnail_root);
                imageView = (ImageView) v.findViewById(R.id.popup_issue_thumbnail_imageview);
            }
        }
    }
}
