/*
 * Builds the account tab: a login header, a logout row and a three-column grid of option tiles
 * that each open another activity. onCreateView inflates the layout, wires the header and logout
 * clicks, fills mMineOptionMap, turns it into the flat item list behind MineOptionAdapter and
 * registers with EventBus. checkLoginState runs on resume, on re-show and on "checkLoginState"
 * events. It adds or removes map keys by login state and AgentUtils feature flags, then rebuilds
 * the list in place. Logout goes through a confirmation dialog and an agent sign_out request. The
 * host activity must implement OnHeadlineSelectedListener, which onAttach enforces.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.LocalDevlistActivity;
import com.fenletro.cloud.activity.McldActivityAbout;
import com.fenletro.cloud.activity.McldActivityBindEmail;
import com.fenletro.cloud.activity.McldActivityCloudStorageMineList;
import com.fenletro.cloud.activity.McldActivityFaq;
import com.fenletro.cloud.activity.McldActivityModiyUserPwd;
import com.fenletro.cloud.activity.McldActivityMyLocalDownloadGrid;
import com.fenletro.cloud.activity.McldActivityMyOrder;
import com.fenletro.cloud.activity.McldActivityOption;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityTroubleShooting;
import com.fenletro.cloud.activity.McldActivityUserFeedback;
import com.fenletro.cloud.activity.McldActivityWebPage;
import com.fenletro.cloud.activity.McludActivityCloudStorageOverdueList;
import com.fenletro.cloud.adapter.MineOptionAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_out;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MineFragment extends BaseFragment {

	private Context mContext;
	private View mBaseView;
	public McldApp mApp = null;

	private LinearLayout mLayoutLogin;
	private TextView mUserName;
	private ImageView mVimtagIcon;
	private LinearLayout mLayoutExit;

	private MineOptionAdapter mineOptionAdapter;
	private GridView gridView;

	/**
	 * Request code for the sign-in screen started from the login header; onActivityResult only
	 * passes results to the superclass.
	 */
	private static final int SIGIN_REQ_CODE = 9;
	
	/**
	 * Keys of mMineOptionMap; a tile is built only when its key is present at the time
	 * updateOptionListData runs, so adding a key here has no effect until it is also put into the
	 * map and placed in a group there.
	 */
	private static final String MINE_OPTION_MY_FILE = "my_file";
	private static final String MINE_OPTION_ADMIN_PASSWORD = "admin_password";
	private static final String MINE_OPTION_GUEST_PASSWORD  = "guest_password";
	private static final String MINE_OPTION_BIND_EMAIL = "bind_email";
	private static final String MINE_OPTION_LOCAL_SEARCH = "local_search";
	private static final String MINE_OPTION_MY_ORDER = "my_order";
	private static final String MINE_OPTION_SERVICE_POLICY = "service_policy";
	private static final String MINE_OPTION_FAQ = "faq";
	private static final String MINE_OPTION_NETWORK_DIAGNOSIS = "net_diagnosis";
	private static final String MINE_OPTION_FEEDBACK = "feedback";
	private static final String MINE_OPTION_ABOUT = "about";
	private static final String MINE_OPTION_OVERDUE = "overdue";
	private static final String MINE_OPTION_MESSAGE = "message";
	private static final String MINE_OPTION_MORE = "more";
	private static final String MINE_OPTION_CLOUDSTORAGE = "cloudstorage";

	/**
	 * Each pair is {string resource name, drawable resource name}. The first element becomes the
	 * item's textKey, which the grid click listener matches literally, so changing a name here
	 * also means changing that listener.
	 */
	private String[] my_file = {"mrs_my_album", "ic_my_album"};
	private String[] cloud_storage = {"mcs_my_cloud_storage", "ic_cloud_storage"};
	private String[] admin = {"mcs_modify_password_account", "vt_admin_password_new"};
	private String[] bind_email = {"mcs_binding_email", "vt_email_new"};
	private String[] local_search = {"mcs_local_search", "local"};
	private String[] my_order = {"mcs_my_order", "my_order"};
	private String[] service_policy = {"mcs_service_policy", "ic_service_policy"};
	private String[] faq = {"mcs_help_information", "vt_help"};
	private String[] network_diagnosis = {"mcs_fault_diagnosis", "erro_diagnosis"};
	private String[] feedback = {"mcs_feedback", "ic_feedback"};
	private String[] about = {"mcs_about", "vt_app_about"};
	private String[] overdue = {"mcs_sys_msg", "system_message"};
	private String[] message = {"mcs_notification_center", "vt_message"};
	private String[] more = {"mcs_more_options", "vt_more"};

	/**
	 * The map only records which options are enabled; tile order comes entirely from the fixed
	 * sequence in updateOptionListData. The list is the adapter's own data, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private HashMap<String, String[]> mMineOptionMap = new HashMap<String, String[]>();
	private ArrayList<GridItemMineOption> mineGridItemList = new ArrayList<GridItemMineOption>();

	private DialogUtil dialogUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The host activity serves as the context for resource lookups by name, dialogs and the
		// application object.
		mContext = getActivity();
		mApp = (McldApp) mContext.getApplicationContext();
		mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "fragment_mine"),
				null);
		// Order matters: findView must populate the header views before initView attaches
		// listeners, and initGridViewData needs mBaseView.
		initTitle(mBaseView);
		findView();
		initView();
		initGridViewData();
		// Registered only after the views exist, because the subscriber methods write to them
		// immediately.
		EventBus.getDefault().register(this);
		return mBaseView;
	}

	private void initTitle(View view)
	{
		// Title and back button are optional in the layout, so each is null-checked; the back
		// button is hidden because this is a top-level tab.
		TextView mTextViewTitle = (TextView)view.findViewById(MResource.getViewIdByName(getActivity(), "textview_title"));
		if(mTextViewTitle != null) {
			mTextViewTitle.setText(MResource.getStringValueByName(getActivity(), "mcs_my"));
		}
		View mButtonBack = view.findViewById(MResource.getViewIdByName(getActivity(), "button_back"));
		if(mButtonBack != null) {
			mButtonBack.setVisibility(View.INVISIBLE);
		}
	}

	private void findView() {
		mLayoutLogin = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext,
				"layout_login"));
		mUserName = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext,
				"txt_login"));
		mVimtagIcon = (ImageView) mBaseView.findViewById(MResource.getViewIdByName(
				mContext, "vimtag_icon"));
		mLayoutExit = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext,
				"layout_exit"));
	}

	private void initView() {
		// Opens sign-in with the "mine" extra; checkLoginState makes this header unclickable while
		// logged in.
		mLayoutLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
				intent.putExtra("mine", true);
				startActivityForResult(intent, SIGIN_REQ_CODE);
			}
		});

		// Binds the logout confirmation; checkLoginState binds an equivalent listener again
		// whenever it finds the user logged in.
		mLayoutExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showExitDialog();

			}
		});
	}

	private void initGridViewData()
	{
		// The map must be filled before updateOptionListData builds the list that the adapter
		// receives just below.
		initOptionMap();
		updateOptionListData();

		gridView = (GridView) mBaseView.findViewById(MResource.getViewIdByName(mContext,
				"gridview_mine_option"));
		// Three columns match the row width of 3 used for separators and padding in
		// updateOptionListData; changing one without the other misaligns the groups.
		gridView.setNumColumns(3);
		gridView.setEnabled(true);
		// The adapter keeps a reference to mineGridItemList and receives the overdue list size
		// once, at creation.
		mineOptionAdapter = new MineOptionAdapter(getActivity(), gridView, mineGridItemList, mApp.mAgent.overdue_list.size());
		gridView.setAdapter(mineOptionAdapter);
		// Items are identified by their text key
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Tiles are dispatched by textKey rather than position because positions shift
				// with filler items and hidden options; "line" and "empty" items have an empty
				// textKey and fall through every branch.
				if ("mrs_my_album".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityMyLocalDownloadGrid.class);
					startActivity(intent);
				} else if ("mcs_my_cloud_storage".equals(mineGridItemList.get(position).textKey)){  //我的云空间
					Intent intent = new Intent(getActivity(), McldActivityCloudStorageMineList.class);
					startActivity(intent);
				}else if ("mcs_modify_password_account".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityModiyUserPwd.class);
					startActivity(intent);
				}else if ("mcs_binding_email".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityBindEmail.class);
					intent.putExtra("SerialNumber", mApp.userName);
					startActivity(intent);
				}else if ("mcs_local_search".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), LocalDevlistActivity.class);
					intent.putExtra("mine", true);
					startActivity(intent);
				}else if ("mcs_my_order".equals(mineGridItemList.get(position).textKey)){
					// My order and feedback open only when isNetWorkAvailable reports a network;
					// otherwise a long toast is shown and nothing starts.
					if (isNetWorkAvailable()) {
						Intent intent = new Intent(getActivity(), McldActivityMyOrder.class);
						startActivity(intent);
					} else {
						showLongToast(MResource.getStringValueByName(getContext(), "mcs_available_network"));
					}
				}else if ("mcs_help_information".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityFaq.class);
					startActivity(intent);
				}else if ("mcs_service_policy".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityWebPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", MResource.getStringValueByName(mContext, "mcs_service_policy"));
					// Agreement and privacy URLs come from AgentUtils, with fixed default
					// addresses used when either value is empty.
					bundle.putString("url", TextUtils.isEmpty(AgentUtils.sc_agreement) ? "https://cloud-service.example:7446/dcm/home/app/appyhxyen.html" : AgentUtils.sc_agreement);
					bundle.putString("url_2",TextUtils.isEmpty(AgentUtils.sc_privacy) ? "https://cloud-service.example:7446/dcm/home/app/appyszcen.html" : AgentUtils.sc_privacy);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if ("mcs_fault_diagnosis".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityTroubleShooting.class);
					startActivity(intent);
				}else if ("mcs_feedback".equals(mineGridItemList.get(position).textKey)){
					if (isNetWorkAvailable()) {
						Intent intent = new Intent(getActivity(), McldActivityUserFeedback.class);
						startActivity(intent);
					} else {
						showLongToast(MResource.getStringValueByName(getContext(), "mcs_available_network"));
					}
				}else if ("mcs_notification_center".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityOption.class);
					// Notification center and more options share one activity and are told apart
					// only by the "mine_type" extra.
					intent.putExtra("mine_type", "message");
					startActivity(intent);
				}else if ("mcs_about".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityAbout.class);
					startActivity(intent);
				}else if ("mcs_more_options".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McldActivityOption.class);
					intent.putExtra("mine_type", "more");
					startActivity(intent);
				} else if ("mcs_sys_msg".equals(mineGridItemList.get(position).textKey)){
					Intent intent = new Intent(getActivity(), McludActivityCloudStorageOverdueList.class);
					startActivity(intent);
				}
			}
		});
		mineOptionAdapter.notifyDataSetChanged();
	}

	private void initOptionMap()
	{
		// Puts the default option set. It never removes keys, so any keys deleted earlier come
		// back each time this runs. It runs at creation and at the start of every logged-in pass
		// of checkLoginState.
		mMineOptionMap.put(MINE_OPTION_MY_FILE, my_file);
		mMineOptionMap.put(MINE_OPTION_ADMIN_PASSWORD, admin);
		mMineOptionMap.put(MINE_OPTION_BIND_EMAIL, bind_email);
		mMineOptionMap.put(MINE_OPTION_LOCAL_SEARCH, local_search);
		mMineOptionMap.put(MINE_OPTION_MY_ORDER, my_order);
		mMineOptionMap.put(MINE_OPTION_FAQ, faq);
		mMineOptionMap.put(MINE_OPTION_SERVICE_POLICY, service_policy);
		mMineOptionMap.put(MINE_OPTION_FEEDBACK, feedback);
		mMineOptionMap.put(MINE_OPTION_OVERDUE, overdue);
		mMineOptionMap.put(MINE_OPTION_MESSAGE, message);
		mMineOptionMap.put(MINE_OPTION_ABOUT, about);
		mMineOptionMap.put(MINE_OPTION_MORE, more);
	}

	// Builds the grid in groups separated by line rows; each group is padded to full rows of 3
	private void updateOptionListData()
	{
		// lineJudge counts tiles in the account group and decides whether a separator follows it.
		// fillEmptyJudge counts tiles in the current group and is reset after padding. Example:
		// only my_file present gives 1, 1 % 3 = 1, so 2 empty items complete the row.
		int lineJudge = 0;
		int fillEmptyJudge = 0;
		mineGridItemList.clear();
		addLineItem(mineGridItemList, 3);
		if (mMineOptionMap.containsKey(MINE_OPTION_MY_FILE)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_MY_FILE)[0], mMineOptionMap.get(MINE_OPTION_MY_FILE)[1]));
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_CLOUDSTORAGE)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_CLOUDSTORAGE)[0], mMineOptionMap.get(MINE_OPTION_CLOUDSTORAGE)[1]));
			fillEmptyJudge++;
		}
		// A count already divisible by 3 is left as is; the next group's modulo stays correct
		// because multiples of 3 do not change the remainder.
		if (fillEmptyJudge % 3 != 0){
			addEmptyItem(mineGridItemList, 3 - fillEmptyJudge % 3);
			fillEmptyJudge = 0;
		}

		addLineItem(mineGridItemList, 3);
		if (mMineOptionMap.containsKey(MINE_OPTION_ADMIN_PASSWORD)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_ADMIN_PASSWORD)[0], mMineOptionMap.get(MINE_OPTION_ADMIN_PASSWORD)[1]));
			lineJudge++;
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_GUEST_PASSWORD)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_GUEST_PASSWORD)[0], mMineOptionMap.get(MINE_OPTION_GUEST_PASSWORD)[1]));
			lineJudge++;
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_BIND_EMAIL)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_BIND_EMAIL)[0], mMineOptionMap.get(MINE_OPTION_BIND_EMAIL)[1]));
			lineJudge++;
			fillEmptyJudge++;
		}
		if (fillEmptyJudge % 3 != 0){
			addEmptyItem(mineGridItemList, 3 - fillEmptyJudge % 3);
			fillEmptyJudge = 0;
		}

		// With no account tiles (logged out), this separator is skipped so that two line rows are
		// not stacked between the first group and the order group.
		if (lineJudge != 0){
			addLineItem(mineGridItemList, 3);
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_MY_ORDER)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_MY_ORDER)[0], mMineOptionMap.get(MINE_OPTION_MY_ORDER)[1]));
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_LOCAL_SEARCH)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_LOCAL_SEARCH)[0], mMineOptionMap.get(MINE_OPTION_LOCAL_SEARCH)[1]));
			fillEmptyJudge++;
		}
		if (fillEmptyJudge % 3 != 0){
			addEmptyItem(mineGridItemList, 3 - fillEmptyJudge % 3);
			fillEmptyJudge = 0;
		}

		addLineItem(mineGridItemList, 3);
		if (mMineOptionMap.containsKey(MINE_OPTION_FEEDBACK)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_FEEDBACK)[0], mMineOptionMap.get(MINE_OPTION_FEEDBACK)[1]));
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_FAQ)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_FAQ)[0], mMineOptionMap.get(MINE_OPTION_FAQ)[1]));
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_SERVICE_POLICY)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_SERVICE_POLICY)[0], mMineOptionMap.get(MINE_OPTION_SERVICE_POLICY)[1]));
			fillEmptyJudge++;
		}
		if (fillEmptyJudge % 3 != 0){
			addEmptyItem(mineGridItemList, 3 - fillEmptyJudge % 3);
			fillEmptyJudge = 0;
		}

		addLineItem(mineGridItemList, 3);

		if (mMineOptionMap.containsKey(MINE_OPTION_MESSAGE)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_MESSAGE)[0], mMineOptionMap.get(MINE_OPTION_MESSAGE)[1]));
			fillEmptyJudge++;
		}
		if (mMineOptionMap.containsKey(MINE_OPTION_ABOUT)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_ABOUT)[0], mMineOptionMap.get(MINE_OPTION_ABOUT)[1]));
			fillEmptyJudge++;
		}

		if (mMineOptionMap.containsKey(MINE_OPTION_OVERDUE)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_OVERDUE)[0], mMineOptionMap.get(MINE_OPTION_OVERDUE)[1]));
			fillEmptyJudge++;
		}

		if (mMineOptionMap.containsKey(MINE_OPTION_MORE)) {
			mineGridItemList.add(new GridItemMineOption("normal",
					mMineOptionMap.get(MINE_OPTION_MORE)[0], mMineOptionMap.get(MINE_OPTION_MORE)[1]));
			fillEmptyJudge++;
		}
		// Example for the last group when logged in: message, about, overdue and more give 4, 4 %
		// 3 = 1, so 2 empty items are added, making 6 cells, two full rows.
		if (fillEmptyJudge % 3 != 0){
			addEmptyItem(mineGridItemList, 3 - fillEmptyJudge % 3);
		}
	}

	/**
	 * Adds a full row of "line" items with empty text and icon, which the adapter draws as a group
	 * separator.
	 */
	private void addLineItem(ArrayList list, int numberEachLine){
		for (int i = 0; i < numberEachLine; i++) {
			list.add(new GridItemMineOption("line",
					"", ""));
		}
	}

	/**
	 * Adds "empty" placeholders so that a group's last row reaches full width and the next
	 * separator starts on a new row.
	 */
	private void addEmptyItem(ArrayList list, int number){
		for (int i = 0; i < number; i++) {
			list.add(new GridItemMineOption("empty",
					"", ""));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is re-evaluated on every resume, since sign-in happens in another activity.
		checkLoginState(null);
		gridView.setFocusable(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the tab is switched by hide and show, onResume is not called again, so the same
		// refresh runs when the fragment becomes visible.
		if (!hidden){
			checkLoginState(null);
			gridView.setFocusable(false);
		}
	}

	/**
	 * Called directly with null and also as an EventBus subscriber; the event is never read. Each
	 * call ends by rebuilding the grid from the updated map.
	 */
	@Subscriber(tag = "checkLoginState")
	public void checkLoginState(SubEvent event) {
		if (mApp.isLogin) {
			mLayoutExit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					showExitDialog();
				}
			});
			mLayoutExit.setVisibility(View.VISIBLE);
			mUserName.setText(mApp.userName);
			mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_unlogin_icon"));
			mLayoutLogin.setClickable(false);
			// Restores the defaults first, so the flag checks below decide the final state of my
			// order and cloud storage on each logged-in pass.
			initOptionMap();

			if("1".equals(AgentUtils.f_mall))
			{
				mMineOptionMap.put(MINE_OPTION_MY_ORDER, my_order);
			}
			else
			{
				mMineOptionMap.remove(MINE_OPTION_MY_ORDER);
			}

			// Cloud storage is shown only when AgentUtils.f_cld is "1" and mApp.mAgent.lists[2] is
			// non-empty; otherwise its key is removed.
			if("1".equals(AgentUtils.f_cld) && mApp.mAgent.lists[2].size() > 0){
				mMineOptionMap.put(MINE_OPTION_CLOUDSTORAGE, cloud_storage);
			} else {
				mMineOptionMap.remove(MINE_OPTION_CLOUDSTORAGE);
			}

			mMineOptionMap.put(MINE_OPTION_ADMIN_PASSWORD, admin);
			mMineOptionMap.put(MINE_OPTION_BIND_EMAIL, bind_email);

			mMineOptionMap.put(MINE_OPTION_OVERDUE, overdue);
		} else {
			mLayoutExit.setVisibility(View.GONE);
			mUserName.setText(MResource.getStringValueByName(getActivity(), "mcs_click_login"));
			mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_login_icon"));
			mLayoutLogin.setClickable(true);
			// Only account-related keys are removed here; initOptionMap is not called on this
			// path, so a service policy key removed earlier stays removed until the next logged-in
			// pass.
			mMineOptionMap.remove(MINE_OPTION_MY_ORDER);
			mMineOptionMap.remove(MINE_OPTION_ADMIN_PASSWORD);
			mMineOptionMap.remove(MINE_OPTION_BIND_EMAIL);
			mMineOptionMap.remove(MINE_OPTION_CLOUDSTORAGE);
			mMineOptionMap.remove(MINE_OPTION_OVERDUE);
		}

		// If either policy URL is the literal "none", ignoring case, the service policy tile is
		// hidden.
		if("none".equalsIgnoreCase(AgentUtils.sc_privacy) || "none".equalsIgnoreCase(AgentUtils.sc_agreement))
		{
			mMineOptionMap.remove(MINE_OPTION_SERVICE_POLICY);
		}

		if ((SharedPrefsUtils.getParam(mApp, "develop_option_user_feedback") != Mboolean.yes)
				&& (!"1".equals(AgentUtils.f_ticket)))
		{ // feedback is shown if the developer option or the ticket feature is on
			mMineOptionMap.remove(MINE_OPTION_FEEDBACK);
		}
		else
		{
			mMineOptionMap.put(MINE_OPTION_FEEDBACK, feedback);
		}

		// FAQ appears exactly when AgentUtils.faq_url is non-empty.
		if(!TextUtils.isEmpty(AgentUtils.faq_url))
		{
			mMineOptionMap.put(MINE_OPTION_FAQ, faq);
		}
		else
		{
			mMineOptionMap.remove(MINE_OPTION_FAQ);
		}

		// The list is rebuilt in place and then the adapter is told to redraw via updateView.
		updateOptionListData();
		mineOptionAdapter.updateView();
	}

	/**
	 * Assigned in onAttach; exit_handle calls it with 0.
	 */
	OnHeadlineSelectedListener mCallback;

	public interface OnHeadlineSelectedListener {
		/** Callback for when an item has been selected. */
		public void onArticleSelected(int tag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the host activity has implemented the callback
		// interface. If not, it throws an exception
		try {
			// A host that does not implement the interface causes attachment to fail at once,
			// instead of failing later in exit_handle.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnHeadlineSelectedListener");
		}
	}

	public void showExitDialog() {
		dialogUtil = new DialogUtil(mContext);
		// The first listener only closes the dialog; the second carries out the logout.
		dialogUtil.displayWarningDialog(
				MResource.getStringValueByName(mContext, "mcs_prompt"),
				MResource.getStringValueByName(mContext, "mrs_sure_log_out"),
				MResource.getStringValueByName(mContext, "mcs_ok"),
				true,
				MResource.getStringValueByName(mContext,"mcs_cancel"),
				new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						dialogUtil.dismissDialog();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						// The sign-out request is sent, then isLogin is cleared and the UI is
						// refreshed right away, without waiting for the agent's reply.
						exitLoginRecycle();
						mApp.isLogin = false;
						checkLoginState(null);
						dialogUtil.dismissDialog();
					}
				});
	}

	// 退出登录回收资源
	public void exitLoginRecycle() {
		// The reply arrives through the handler below; teardown happens only when the result
		// string is empty. A non-empty result leaves the agent state untouched.
		mcld_ctx_sign_out ctx_sign_out = new mcld_ctx_sign_out();
		ctx_sign_out.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				// Writes empty data under "bind." plus the user name, read when the reply arrives.
				// It then clears Lists, resets mDevs and posts a SubEvent tagged
				// "exitLoginRecycle" for other subscribers.
				mcld_ret_sign_out ret_sign_out = (mcld_ret_sign_out) msg.obj;
				if (TextUtils.isEmpty(ret_sign_out.result)) {

					mcld_ctx_csfs_set ctx = new mcld_ctx_csfs_set();
					ctx.keys = "bind." + mApp.userName;
					ctx.datas = "";
					ctx.handler = new Handler();
					mApp.mAgent.csfs_set(ctx);
					mApp.mAgent.Lists.clear();
					mApp.mAgent.mDevs.reset();
					EventBus.getDefault().post(new SubEvent(),
							"exitLoginRecycle");
				}
			}
		};
		mApp.mAgent.sign_out(ctx_sign_out);
	}

	/**
	 * Returns the header to its logged-out look and asks the host to select tab 0; the option map
	 * and grid are left unchanged.
	 */
	@Subscriber(tag = "exit_handle")
	public void exit_handle(SubEvent event) {
		mLayoutExit.setVisibility(View.GONE);
		mUserName.setText(MResource.getStringValueByName(getActivity(), "mcs_click_login"));
		mVimtagIcon.setBackgroundResource(MResource.getDrawableIdByName(getActivity(), "vt_login_icon"));
		mLayoutLogin.setClickable(true);
		mCallback.onArticleSelected(0);
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreateView so the bus stops delivering events to this
		// instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	//判断网络
	private boolean isNetWorkAvailable() {
		ConnectivityManager mConnectivityManager =
				(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false; otherwise the result is NetworkInfo.isAvailable.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}

		return false;
	}
}
