/*
 * Android settings screen that loads a device's user accounts, lets an admin add, edit or delete
 * them, lets the logged-in user change their own password, and sends the whole list back.
 * onLayoutDone requests the name and password length limits. The password-limit reply in
 * handleCommand then requests the account list, and that reply fills accounts and builds the main
 * list once through refreshHandler. The main list, the account editor and the password view are
 * separate layouts placed over the same area: opening one hides mainLayout, and closing it removes
 * that layout and shows mainLayout again. All three share the accounts list, selectedIndex and the
 * session, and onCloseCallback serializes accounts into a fixed 64-slot packet.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import video.dvc.connect.R;

/**
 * session, messageDialog, titleBarHeight, margin and the add* view builders are not declared in
 * this class, so they come through DeviceSettingsView.
 */
public class UserConfigView extends DeviceSettingsView {
	/**
	 * List adapter over the same ArrayList instance the outer view edits, so changes made by
	 * saveAccount or the delete confirmation show after notifyDataSetChanged. As an inner class it
	 * reads the outer view's column widths, margins and row height, which buildMainView sets
	 * before attaching it. It keeps one highlighted row and reports row clicks back through
	 * owner.selectAccount.
	 */
	class AccountAdapter extends BaseAdapter{
		/**
		 * Per-row cache stored as the row's tag, so a recycled row is rebound without building its
		 * text views again.
		 */
		class AccountHolder{
			TextView nameText;
			TextView typeText;
			TextView macText;
			TextView dividerView;
		}
		
		private Context context = null;
		private ArrayList<Account> accounts = null;
		/**
		 * Row currently painted with the gray highlight; null until the first row is bound or
		 * clicked.
		 */
		private View selectedView = null;
		private UserConfigView owner = null;
		
		public AccountAdapter(Context context, ArrayList<Account> accounts, UserConfigView owner) {
			this.context = context;
			this.accounts = accounts;
			this.owner = owner;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int index) {
			return accounts.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Ids are plain positions, which matches the view id that getView assigns to each row.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			AccountHolder holder = null;
			
			if (convertView == null) {
				int containerWidth = parent.getLayoutParams().width;
				LinearLayout layout = new LinearLayout(context);
				view = layout;
				layout.setBackgroundColor(Color.TRANSPARENT);
				
				holder = new AccountHolder();
				
				// Cells sit side by side starting at margin3: name at margin3, type at margin3 +
				// column1Width, and MAC after both; each cell is rowHeight5 tall.
				holder.nameText = addTextView(context, layout, "", Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column1Width, rowHeight5, margin3, 0, 0);
				holder.typeText = addTextView(context, layout, "", Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column2Width, rowHeight5, margin3 + column1Width, 0, 0);
				holder.macText = addTextView(context, layout, "", Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column3Width, rowHeight5, margin3 + column1Width + column2Width, 0, 0);
				// The divider is a strip lineHeight tall at y = rowHeight5, just under the three
				// cells, drawn in the common line color.
				holder.dividerView = addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, rowHeight5, 1);
				holder.dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
				
				view.setTag(holder);
				// The listener is attached only when a row is created; it highlights the tapped
				// row and passes that row's current id, which is its bound position, to
				// selectAccount.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectView(view);
						if (selectedView != null)
							owner.selectAccount(selectedView.getId());
						else
							owner.selectAccount(-1);
					}
				});
			}
			else {
				view = convertView;
			}
			
			// Each time position 0 is bound, the highlight moves to that row, so the first account
			// starts selected, in line with selectedIndex = 0 set in buildMainView.
			if(position == 0) {
				selectView(view);
			}
			
			view.setId(position);
			
			Account account = accounts.get(position);
			String userType = "";
			// Type codes map to labels: 1 admin, 2 advanced, 4 normal; 0 and any other code leave
			// the label empty.
			if (account.userType == 1) {
				userType = getContext().getString(R.string.Configure_Account_UI_UserType_Admin);
			}
			else if (account.userType == 2) {
				userType = getContext().getString(R.string.Configure_Account_UI_UserType_Advance);
			}
			else if (account.userType == 0) {
				userType = "";
			}
			else if (account.userType == 4) {
				userType = getContext().getString(R.string.Configure_Account_UI_UserType_Normal);
			}
			
			holder = (AccountHolder) view.getTag();
			holder.nameText.setText(account.username);
			holder.typeText.setText(userType);
			// The six MAC ints are shown as uppercase hex pairs joined by dashes, through
			// formatMac.
			holder.macText.setText(formatMac(account.macAddress));
			
			return view;
		}
		
		/**
		 * Moves the highlight: the old row gets its no-selection background back and the new row
		 * is painted bg_gray. Selecting the row that is already highlighted does nothing, and
		 * passing null only clears the old row.
		 */
		void selectView(View newView) {
			if (selectedView == newView)
				return;
			if (selectedView != null) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
				selectedView.setBackgroundResource(R.drawable.select_no_bg);
			}
			
			selectedView = newView;
			if (selectedView != null) {
				selectedView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_gray));
			}
		}
	}
	
	/**
	 * In-memory copy of one device account record; handleCommand fills it from AccountData and
	 * onCloseCallback copies it back field by field.
	 */
	class Account {
		public String username;
		public String password;
		public int userType;
		/**
		 * Bit mask read by showAccountEditor and built by saveAccount: 0x2 liveview, 0x4 manual
		 * record, 0x8 playback, 0x10 backup, 0x20 PTZ, 0x40 remote liveview, 0x80 log search,
		 * 0x100 system, 0x200 shutdown, 0x400 two-way audio, 0x800 file management, 0x1000 disk
		 * management, 0x2000 remote login, 0x8000 digital device.
		 */
		public int permissions;
		/**
		 * 1 means bound; the editor treats any other value as unbound.
		 */
		public int macBound;
		/**
		 * Six octets. Values loaded from the device come from signed bytes and can be negative,
		 * and formatMac corrects for that when displaying them.
		 */
		public int[] macAddress = new int[6];
		/**
		 * Channel masks: when bit n is set, channel n (zero-based) is allowed, e.g. 0b101 allows
		 * channels 0 and 2.
		 */
		public long recordChannels;
		public long playbackChannels;
		public long backupChannels;
		public long ptzChannels;
		public long remoteLiveviewChannels;
		public long liveviewChannels;
	}
	
	/**
	 * Shared with the adapter and changed in place (clear, add, set, remove), never reassigned, so
	 * the adapter keeps seeing the current list.
	 */
	private ArrayList<Account> accounts = new ArrayList<Account>();
	/**
	 * -1 means nothing is selected. selectAccount sets it, and it is reset to 0 after a delete and
	 * when the main view is built with accounts present.
	 */
	private int selectedIndex = -1;
	/**
	 * Limits reported by the device with ids -1003 and -1002. They stay 0 until those replies
	 * arrive, and they feed both the input filters and the length checks in saveAccount and
	 * applyNewPassword.
	 */
	private int maxNameLength = 0;
	private int maxPasswordLength = 0;
	
	private AbsoluteLayout mainLayout;
	private AbsoluteLayout editLayout;
	private AbsoluteLayout passwordLayout;
	private AccountAdapter adapter;
	private ListView accountList;
	private TextView addButton;
	private TextView deleteButton;
	private TextView motionSetButton;
	private TextView changePasswordButton;
	
	/**
	 * These sizes are filled in onLayoutDone, except the column widths, which buildMainView
	 * computes; every builder below relies on them being set first.
	 */
	private int viewWidth;
	private int viewHeight;
	private int margin3;
	private int contentWidth;
	private int lineHeight;
	private int rowHeight5;
	private int inputHeight;
	private int switchHeight;
	private int column1Width;
	private int column2Width;
	private int column3Width;
	
	private ScrollView scrollView;
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private DropView userTypeDrop;
	private SwitchView bindMacSwitch;
	private SwitchView logSearchSwitch;
	private SwitchView systemSwitch;
	private SwitchView shutdownSwitch;
	private SwitchView fileManagementSwitch;
	private SwitchView diskManagementSwitch;
	private SwitchView remoteLoginSwitch;
	private SwitchView twowayAudioSwitch;
	private SwitchView digitalDeviceSwitch;
	private SwitchView manualRecordSwitch;
	private SwitchView playbackSwitch;
	private SwitchView backupSwitch;
	private SwitchView liveviewSwitch;
	private SwitchView remoteLiveviewSwitch;
	private SwitchView ptzSwitch;
	private MacSelectView macSelector;
	private ChannelSelectGrid manualRecordGrid;
	private ChannelSelectGrid playbackGrid;
	private ChannelSelectGrid backupGrid;
	private ChannelSelectGrid liveviewGrid;
	private ChannelSelectGrid remoteLiveviewGrid;
	private ChannelSelectGrid ptzGrid;
	private EditText usernameView;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText newPasswordConfirmInput;
	/**
	 * Non-null once buildMainView has run, and refreshHandler checks it so the main view is built
	 * only once.
	 */
	private AbsoluteLayout contentLayout = null;
	
	public UserConfigView(Context context, String title) {
		super(context, title);
	}

	@Override
	public void onLayoutDone() {
		showDefaultTitle();
		
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		margin3 = Dimens.margin * AppConfig.screenWidth / 640;
		contentWidth = AppConfig.screenWidth - 2 * margin3;
		lineHeight = 1;
		rowHeight5 = Dimens.rowHeight * AppConfig.screenHeight / 1136;
		inputHeight = Dimens.inputHeight * AppConfig.screenHeight / 1136;
		switchHeight = Dimens.checkItemHeight * AppConfig.screenHeight / 1136;
		
		// Read as 16-bit signed values, 64533 and 64534 equal -1003 and -1002, the command ids
		// that handleCommand treats as the name and password length limits.
		ArrayList<Integer> packets = new ArrayList<Integer>();
		packets.add(64533);
		packets.add(64534);
		if (session != null)
			session.applyChannelSelection(packets, false);
		
		showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
	}
	
	// 构建账户管理主界面（按钮、表头、列表）
	private void buildMainView() {
		// The body fills the view below the title bar. The bottom rowHeight5 strip holds the
		// buttons, and the list takes the space between the header row and that strip.
		int bodyHeight = viewHeight - titleBarHeight;
		mainLayout = addLayout(getContext(), this, viewWidth, bodyHeight, 0, titleBarHeight);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		// 底部按钮栏上方的分隔线
		TextView lineView = addTextView(getContext(), mainLayout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, bodyHeight - rowHeight5 - lineHeight, 1);
		lineView.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		int buttonWidth = viewWidth;
		int buttonHeight = rowHeight5;
		int xPos = 0;
		// The button set depends on the logged-in user's own account, so this method must run
		// after the account list has been loaded.
		Account account = findSelectedAccount();
		
		// 管理员可新增、删除和编辑账户，否则只显示修改密码按钮
		if (account != null && account.userType == 1) {
			// Admins get four equal buttons across the width: add, delete, edit and change
			// password. xPos steps by buttonWidth, so on a 720-wide view each button is 180 wide
			// and change password lands at x = 540. Other users get a single full-width
			// change-password button at x = 0.
			buttonWidth = viewWidth / 4;
			
			// 新增按钮
			addButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Account_UI_Add), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, Gravity.CENTER, buttonWidth, buttonHeight, xPos, bodyHeight - buttonHeight, 1);
			addButton.setOnClickListener(onAddClick);
			addButton.setBackgroundResource(R.drawable.cfg_btn_click);
			
			// 删除按钮
			xPos += buttonWidth;
			deleteButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Help_Man_Delete), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, Gravity.CENTER, buttonWidth, buttonHeight, xPos, bodyHeight - buttonHeight, 1);
			deleteButton.setOnClickListener(onDeleteClick);
			deleteButton.setBackgroundResource(R.drawable.cfg_btn_click);
			
			// 设置按钮（编辑所选账户）
			xPos += buttonWidth;
			motionSetButton = addTextView(getContext(), mainLayout, getContext().getString(R.string.Configure_Alarm_Motion_Set), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, Gravity.CENTER, buttonWidth, buttonHeight, xPos, bodyHeight - buttonHeight, 1);
			motionSetButton.setOnClickListener(onMotionSetClick);
			motionSetButton.setBackgroundResource(R.drawable.cfg_btn_click);
			
			xPos += buttonWidth;
		}
		
		// 修改密码按钮
		String text = getContext().getString(R.string.Configure_Account_UI_ChangePassword);
		int textColor = getContext().getResources().getColor(R.color.common_button_click);
		int textSize = AppConfig.textSize;
		changePasswordButton = addTextView(getContext(), mainLayout, text, textColor, textSize, Gravity.CENTER, buttonWidth, buttonHeight, xPos, bodyHeight - buttonHeight, 1);
		changePasswordButton.setOnClickListener(onChangePasswordClick);
		changePasswordButton.setBackgroundResource(R.drawable.cfg_btn_click);
		changePasswordButton.setGravity(Gravity.CENTER);
		
		int yPos = 0;
		// Column widths are fractions of the width between the margins. Adapter rows use the same
		// fields, so they must be set before setAdapter below.
		column1Width = (int)((viewWidth - 2 * margin3) * 0.25);
		column2Width = (int)((viewWidth - 2 * margin3) * 0.25);
		column3Width = (int)((viewWidth - 2 * margin3) * 0.6);
		
		String title = getContext().getString(R.string.Configure_Account_Password_Username);
		// Header labels are inputHeight tall and sit at the bottom of the first rowHeight5 row.
		addTextView(getContext(), mainLayout, title, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column1Width, inputHeight, margin3, yPos + rowHeight5 - inputHeight, 1);
		
		title = getContext().getString(R.string.Configure_Account_UI_UserType);
		addTextView(getContext(), mainLayout, title, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column2Width, inputHeight, margin3 + column1Width, yPos + rowHeight5 - inputHeight, 1);
		
		title = getContext().getString(R.string.Configure_Account_User_MAC);
		addTextView(getContext(), mainLayout, title, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER, column3Width, inputHeight, margin3 + column1Width + column2Width, yPos + rowHeight5 - inputHeight, 1);
		
		yPos += rowHeight5;
		addTextView(getContext(), mainLayout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		// The list area is the body minus the header row, its line and the bottom button strip.
		int realHeight = (bodyHeight - yPos);
		contentLayout = addLayout(getContext(), mainLayout, viewWidth, realHeight - rowHeight5, 0, yPos);
		accountList = addListView(getContext(), contentLayout, viewWidth, realHeight - rowHeight5, 0, 0, 1);
		adapter = new AccountAdapter(getContext(), accounts, this);
		accountList.setAdapter(adapter);
		// A cache color hint of 0 keeps the list transparent while it scrolls; dividers are off
		// because each row draws its own line.
		accountList.setCacheColorHint(0);
		accountList.setDivider(null);
		accountList.setSelector(R.drawable.info_listview_shape);
		accountList.setVerticalScrollBarEnabled(true);
		accountList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// Matches the adapter, which highlights the row at position 0 when it is bound.
		if (accounts.size() > 0)
			selectedIndex = 0;
		
		hideLoading(this);
	}
	
	// 查找当前登录用户的账户，未找到时返回列表中最后一个账户
	private Account findSelectedAccount() {
		if (accounts == null)
			return null;
		
		Account account = null;
		for (int i = 0; i < accounts.size(); ++i) {
			account = accounts.get(i);
			// Exact, case-sensitive comparison with the session's login name.
			if (!account.username.equals(session.userName))
				continue;
			break;
		}
		
		return account;
	}
	
	/**
	 * Opens the editor in add mode. The loading overlay shown here is hidden near the end of
	 * showAccountEditor, after the form is built.
	 */
	private OnClickListener onAddClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			showLoading(getContext(), UserConfigView.this, viewWidth, viewHeight, 0, 0);
			showAccountEditor(false);
			mainLayout.setVisibility(View.INVISIBLE);
			showTitleOnly(getContext().getResources().getString(R.string.Configure_Account_UI_Add));
		}
	};
	
	// 用户类型选择监听器：切换用户类型时更新权限开关
	private DropView.ItemSelectListener onUserTypeSelected = new DropView.ItemSelectListener() {
		@Override
		public void onItemSelected(DropView dropView, BaseAdapter adapter, int index, long id) {
			setUserTypePermissions(dropView.getSelectedId());
		}
	};
	
	// 根据用户类型调整权限开关（普通/高级用户）
	private void setUserTypePermissions(int type) {
		if (type == 4) {
			logSearchSwitch.setChecked(false);
			systemSwitch.setChecked(false);
			shutdownSwitch.setChecked(false);
			fileManagementSwitch.setChecked(false);
			diskManagementSwitch.setChecked(false);
			remoteLoginSwitch.setChecked(true);
			twowayAudioSwitch.setChecked(true);
			if (digitalDeviceSwitch != null) {
				digitalDeviceSwitch.setChecked(false);
			}
		}
		else if (type == 2) {
			logSearchSwitch.setChecked(true);
			systemSwitch.setChecked(true);
			shutdownSwitch.setChecked(false);
			fileManagementSwitch.setChecked(true);
			diskManagementSwitch.setChecked(true);
			remoteLoginSwitch.setChecked(true);
			twowayAudioSwitch.setChecked(true);
			if (digitalDeviceSwitch != null) {
				digitalDeviceSwitch.setChecked(true);
			}
		}
	}
	
	/**
	 * Refuses when no valid row is selected or the selection is an admin. Otherwise it shows a
	 * confirmation tagged 4101, and the removal itself happens in onDialogConfirm.
	 */
	private OnClickListener onDeleteClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (selectedIndex == -1 || selectedIndex >= accounts.size()) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Select_Alert));
				return;
			}
			
			Account account = accounts.get(selectedIndex);
			if (account.userType == 1) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Delete_Admin));
				return;
			}
			
			messageDialog.showPromptIcon(getContext().getString(R.string.ServerList_Confirm_Delete), 4101, -1);
		}
	};
	
	/**
	 * Only an admin selection is refused here; the index is checked again inside showAccountEditor
	 * before any field is filled from it.
	 */
	private OnClickListener onMotionSetClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (selectedIndex != -1 && selectedIndex < accounts.size() && accounts.get(selectedIndex).userType == 1) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Change_Admin));
				return;
			}
			
			showLoading(getContext(), UserConfigView.this, viewWidth, viewHeight, 0, 0);
			showAccountEditor(true);
			mainLayout.setVisibility(View.INVISIBLE);
			showTitleOnly(getContext().getString(R.string.Configure_Alarm_Motion_Set));
		}
	};
	
	/**
	 * The title is set before building, and showChangePasswordView hides the overlay shown here
	 * once its form exists.
	 */
	private OnClickListener onChangePasswordClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			showTitleOnly(getContext().getString(R.string.Configure_Account_UI_ChangePassword));
			showLoading(getContext(), UserConfigView.this, viewWidth, viewHeight, 0, 0);
			showChangePasswordView();
			mainLayout.setVisibility(View.INVISIBLE);
		}
	};
	
	// 账户编辑界面（添加/编辑账户及权限设置）
	private void showAccountEditor(boolean isEdit) {
		// Builds the whole editor from scratch on every call in a new editLayout over the main
		// area. The form is a scrolling column of user info, user type, MAC binding, general
		// permission switches and six channel switch-plus-grid sections, followed by a fixed
		// bottom button strip. In edit mode the form is filled from accounts[selectedIndex] by
		// decoding permission bits and channel masks. The button tags tell onDialogButtonClick
		// whether to add or update, and closeAccountEditor removes the editor again.
		hideActions();
		
		if (mainLayout != null)
			mainLayout.setVisibility(View.INVISIBLE);
		
		int columnHeight = Dimens.switchHeight * AppConfig.screenHeight / 1136;
		int columnWidth = Dimens.switchWidth * AppConfig.screenHeight / 1136;
		int format = AppConfig.screenWidth * 10 / 640;
		int formatHeight = AppConfig.screenHeight * 10 / 1136;
		int inputColumnWidth = AppConfig.screenWidth * 110 / 640;
		int inputColumnHeight = AppConfig.screenHeight * 50 / 1136;
		
		int bodyWidth = viewWidth;
		int bodyHeight = viewHeight - titleBarHeight;
		editLayout = addLayout(getContext(), this, viewWidth, bodyHeight, 0, titleBarHeight);
		editLayout.setBackgroundColor(Color.WHITE);
		
		String btnTitle = getContext().getString(R.string.Configure_Account_User_Information);
		addTextView(getContext(), editLayout, btnTitle, Color.BLACK, AppConfig.textSize, Gravity.CENTER_VERTICAL, viewWidth - margin3, rowHeight5, margin3, 0, 1);
		
		// yPos tracks the next free y: each row adds rowHeight5 and each separator adds
		// lineHeight.
		int yPos = 0 + rowHeight5;
		addTextView(getContext(), editLayout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		// The scroll view gets the height left below the heading row and its line, minus the
		// bottom button strip.
		bodyHeight = bodyHeight - yPos - rowHeight5;
		scrollView = addScrollView(getContext(), editLayout, viewWidth, bodyHeight, 0, yPos, 1);
		BaseLayout _layout = addLayout(getContext(), scrollView, viewWidth, bodyHeight, 0, 0);
		
		int labelWidth = (int)((viewWidth - 2 * margin3) * 0.4);
		// The filters cap input length in bytes using the limits the device sent, and they are
		// built each time the editor opens, so they use the latest values.
		InputFilter[] nameFilters = new InputFilter[] {new MaxBytesInputFilter(maxNameLength)};
		InputFilter[] pwdFilters = new InputFilter[] {new MaxBytesInputFilter(maxPasswordLength)};
		int inputWidth = (int)((viewWidth - 2 * margin3) * 0.6);
		
		btnTitle = getContext().getString(R.string.Configure_Account_Password_Username);
		addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight5, margin3, 0, 1);
		
		btnTitle = "";
		usernameInput = addEditText(getContext(), _layout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, 0 + (rowHeight5-inputHeight)/2, 1, 1);
		usernameInput.setFilters(nameFilters);
		
		yPos = 0 + rowHeight5;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		// Password and confirmation rows appear only in add mode; in edit mode saveAccount keeps
		// the stored password.
		if (isEdit == false) {
			btnTitle = getContext().getString(R.string.GesturePassword_Forget_Account_Password);
			addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight5, margin3, yPos, 1);
			
			btnTitle = "";
			passwordInput = addEditText(getContext(), _layout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5-inputHeight)/2, 1, 129);
			passwordInput.setFilters(pwdFilters);
			
			yPos += rowHeight5;
			addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
			
			yPos += lineHeight;
			btnTitle = getContext().getString(R.string.Configure_Account_User_ConfirmPassword);
			addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight5, margin3, yPos, 1);
			
			btnTitle = "";
			confirmPasswordInput = addEditText(getContext(), _layout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 1, 129);
			confirmPasswordInput.setFilters(pwdFilters);
			
			yPos += rowHeight5;
			addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
			
			yPos += lineHeight;
		}
		
		btnTitle = getContext().getString(R.string.Configure_Account_UI_UserType);
		addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight5, margin3, yPos, 1);
		
		// Only normal (4) and advanced (2) can be chosen. Each entry's priority also serves as its
		// drop-down id, and the first entry, normal, is the default.
		ArrayList<ConfigEntry> types = new ArrayList<ConfigEntry>();
		ConfigEntry kind = null;
		
		kind = new ConfigEntry();
		kind.title = getContext().getString(R.string.Configure_Account_UI_UserType_Normal);
		kind.priority = 4;
		types.add(kind);
		
		kind = new ConfigEntry();
		kind.title = getContext().getString(R.string.Configure_Account_UI_UserType_Advance);
		kind.priority = 2;
		types.add(kind);
		
		userTypeDrop = addDropView(getContext(), _layout, inputWidth, inputHeight, inputWidth, true, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 2, types.size());
		userTypeDrop.setValues(types);
		// Selecting type 4 here does not call setUserTypePermissions. However, the switches below
		// start with the same values that preset sets: only remote login and two-way audio are on.
		userTypeDrop.selectById(types.get(0).priority);
		userTypeDrop.setItemInterface(onUserTypeSelected);
		
		yPos += rowHeight5;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_BindMac);
		addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, rowHeight5, margin3, yPos, 1);
		
		btnTitle = "";
		// The switch is right-aligned and vertically centered in its row; its listener passes the
		// listener's boolean to macSelector.setMyEnable.
		bindMacSwitch = addSwitch(getContext(), _layout, btnTitle, false, 1, columnWidth, columnHeight, viewWidth - margin3 - columnWidth, yPos + (rowHeight5 - columnHeight) / 2, 1);
		bindMacSwitch.setSwitchListener(new SwitchListener() {
			@Override
			public void onSwitchChanged(SwitchView view, int status, boolean user) {
				macSelector.setMyEnable(user);
			}
		});
		
		yPos += rowHeight5;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_MAC);
		addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, labelWidth, inputHeight, margin3, yPos + (rowHeight5 - inputHeight) / 2, 1);
		
		yPos += rowHeight5;
		
		// The MAC editor starts disabled. Only the bind switch or, in edit mode, the stored
		// macBound value enables it.
		macSelector = addMacSelectView(getContext(), _layout, viewWidth - 2 * margin3, inputHeight, margin3, yPos, 1);
		macSelector.setMyEnable(false);
		
		yPos += rowHeight5;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		int switchWidth = viewWidth - 2 * margin3;
		
		btnTitle = getContext().getString(R.string.Configure_Account_User_General);
		addTextView(getContext(), _layout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL, viewWidth - margin3, rowHeight5, margin3, yPos, 1);
		
		columnHeight = Dimens.checkBoxHeight * AppConfig.screenHeight / 1136;
		columnWidth = Dimens.channelBoxWidth * AppConfig.screenWidth / 640;
		
		yPos += rowHeight5;
		btnTitle = getContext().getString(R.string.Configure_Account_User_LogSearch);
		logSearchSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_System);
		systemSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_ShutDown);
		shutdownSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_FileManagement);
		fileManagementSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_Diskmanagement);
		diskManagementSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_RemoteLogin);
		remoteLoginSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_TwowayAudio);
		twowayAudioSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
		
		yPos += inputHeight;
		// The digital-device switch is created only when the session reports digital devices;
		// saveAccount checks the same condition before reading the switch.
		if (session.digitalDeviceCount > 0) {
			btnTitle = getContext().getString(R.string.Configure_Account_User_DigitalDevice);
			digitalDeviceSwitch = addSwitch(getContext(), _layout, btnTitle, false, 0, switchWidth, switchHeight, format, yPos + (inputHeight - switchHeight) / 2, 1);
			yPos += inputHeight;
		}
		
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		
		int buttonWidth = (AppConfig.screenWidth - 4 * margin3 - 7 * columnWidth) / 6;
		int itemCount = session.channelCount / 7;
		int lastCount = session.channelCount % 7;
		int topHeight = rowHeight5;
		int bottomHeight = (viewWidth - 8 * format) / 7;
		
		btnTitle = getContext().getString(R.string.Configure_Account_User_ManualRecord);
		// Each channel permission is a switch row followed by a 7-column grid of all session
		// channels, all checked by default. yPos advances by the grid's measured height so that
		// the next section starts below it.
		manualRecordSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		manualRecordSwitch.setTextSize(AppConfig.smallTextSize);
		
		yPos += topHeight + margin;
		
		manualRecordGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		// Keys are channel indexes 0 to channelCount - 1, and each maps to true so every cell
		// starts checked.
		HashMap<Integer, Boolean> checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		manualRecordGrid.setSelectedList(checkData);
		
		yPos += manualRecordGrid.getChannelViewHeight() + margin;
		
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_Playback);
		playbackSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		playbackSwitch.setTextSize(AppConfig.smallTextSize);
		
		yPos += topHeight + margin;
		playbackGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		playbackGrid.setSelectedList(checkData);
		
		yPos += playbackGrid.getChannelViewHeight() + margin;
		
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_Backup);
		backupSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		
		yPos += topHeight + margin;
		backupSwitch.setTextSize(AppConfig.smallTextSize);
		backupGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		backupGrid.setSelectedList(checkData);
		
		yPos += backupGrid.getChannelViewHeight() + margin;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_Liveview);
		liveviewSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		
		yPos += topHeight + margin;
		liveviewSwitch.setTextSize(AppConfig.smallTextSize);
		liveviewGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		liveviewGrid.setSelectedList(checkData);
		
		yPos += liveviewGrid.getChannelViewHeight() + margin;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_RemoteLiveview);
		remoteLiveviewSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		
		yPos += topHeight + margin;
		remoteLiveviewSwitch.setTextSize(AppConfig.smallTextSize);
		remoteLiveviewGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		remoteLiveviewGrid.setSelectedList(checkData);
		
		yPos += remoteLiveviewGrid.getChannelViewHeight() + margin;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_User_PTZ);
		ptzSwitch = addSwitch(getContext(), _layout, btnTitle, true, 0, viewWidth - 2 * margin3, switchHeight, margin3, yPos + (topHeight - switchHeight) / 2, 1);
		
		yPos += topHeight;
		ptzSwitch.setTextSize(AppConfig.smallTextSize);
		ptzGrid = addChannelGrid(getContext(), _layout, 7, session.channelCount, AppConfig.screenWidth - 2 * margin3, ViewGroup.LayoutParams.WRAP_CONTENT, margin3, yPos, 1);
		
		checkData = new HashMap<Integer, Boolean>();
		for (int i = 0; i < session.channelCount; ++i)
			checkData.put(i, true);
		ptzGrid.setSelectedList(checkData);
		
		yPos += ptzGrid.getChannelViewHeight() + margin;
		addTextView(getContext(), _layout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		// A blank text view after the last line adds space at the bottom of the scroll content.
		addTextView(getContext(), _layout, "", viewWidth, 20, 0, yPos, 1);
		
		// Example of the decoding below: permissions 0x2006 turns on liveview (0x2), manual record
		// (0x4) and remote login (0x2000) and leaves every other switch off.
		if (isEdit) {
			if (selectedIndex == -1 || selectedIndex >= accounts.size())
				return;
			
			Account account = accounts.get(selectedIndex);
			usernameInput.setText(account.username);
			usernameInput.setEnabled(false);
			
			userTypeDrop.selectById(account.userType);
			macSelector.setValue(1, account.macAddress[0]);
			macSelector.setValue(2, account.macAddress[1]);
			macSelector.setValue(3, account.macAddress[2]);
			macSelector.setValue(4, account.macAddress[3]);
			macSelector.setValue(5, account.macAddress[4]);
			macSelector.setValue(6, account.macAddress[5]);
			
			bindMacSwitch.setChecked(account.macBound == 1);
			macSelector.setMyEnable(account.macBound == 1);
			
			logSearchSwitch.setChecked((account.permissions & 0x80) == 0x80);
			systemSwitch.setChecked((account.permissions & 0x100) == 0x100);
			shutdownSwitch.setChecked((account.permissions & 0x200) == 0x200);
			fileManagementSwitch.setChecked((account.permissions & 0x800) == 0x800);
			diskManagementSwitch.setChecked((account.permissions & 0x1000) == 0x1000);
			remoteLoginSwitch.setChecked((account.permissions & 0x2000) == 0x2000);
			twowayAudioSwitch.setChecked((account.permissions & 0x400) == 0x400);
			manualRecordSwitch.setChecked((account.permissions & 0x4) == 0x4);
			playbackSwitch.setChecked((account.permissions & 0x8) == 0x8);
			backupSwitch.setChecked((account.permissions & 0x10) == 0x10);
			liveviewSwitch.setChecked((account.permissions & 0x2) == 0x2);
			remoteLiveviewSwitch.setChecked((account.permissions & 0x40) == 0x40);
			ptzSwitch.setChecked((account.permissions & 0x20) == 0x20);
			
			// Channel n is checked when bit n of the matching mask is set; only the first
			// session.channelCount bits are read.
			for (int channel = 0; channel < session.channelCount; ++channel) {
				manualRecordGrid.setChecked(channel, (account.recordChannels >> channel & 1) == 1);
				playbackGrid.setChecked(channel, (account.playbackChannels >> channel & 1) == 1);
				backupGrid.setChecked(channel, (account.backupChannels >> channel & 1) == 1);
				liveviewGrid.setChecked(channel, (account.liveviewChannels >> channel & 1) == 1);
				remoteLiveviewGrid.setChecked(channel, (account.remoteLiveviewChannels >> channel & 1) == 1);
				ptzGrid.setChecked(channel, (account.ptzChannels >> channel & 1) == 1);
			}
		}
		
		hideLoading(this);
		
		// The bottom strip sits at a fixed position below the scroll view, outside the scrolled
		// content, with confirm on the right half and cancel on the left.
		yPos = viewHeight - titleBarHeight - rowHeight5;
		addTextView(getContext(), editLayout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, yPos - lineHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		TextView confirm = addTextView(getContext(), editLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight5, AppConfig.screenWidth / 2, yPos, 1);
		confirm.setOnClickListener(onDialogButtonClick);
		confirm.setBackgroundResource(R.drawable.cfg_btn_click);
		
		TextView cancel = addTextView(getContext(), editLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_text), AppConfig.textSize, Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight5, 0, yPos, 1);
		cancel.setOnClickListener(onDialogButtonClick);
		cancel.setBackgroundResource(R.drawable.cfg_btn_click);
		
		// The tags select the action in onDialogButtonClick: 4099 and 4100 for add, 4102 and 4103
		// for edit.
		if (isEdit) {
			confirm.setTag(4102);
			cancel.setTag(4103);
		}
		else {
			confirm.setTag(4099);
			cancel.setTag(4100);
		}
	}
	
	// 底部按钮的标签决定执行的操作
	private OnClickListener onDialogButtonClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch ((Integer)view.getTag()) {
			
			case 4099:
				saveAccount(false);
				break;
				
			case 4100:
				closeAccountEditor();
				break;
				
			case 4097:
				applyNewPassword();
				break;
				
			case 4098:
				closePasswordView();
				break;
				
			case 4102:
				saveAccount(true);
				break;
				
			case 4103:
				closeAccountEditor();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Validates the form, builds a fresh Account from it, and either appends it (add) or replaces
	 * accounts[selectedIndex] (edit), then refreshes the list and closes the editor. Nothing is
	 * sent to the device here, because onCloseCallback sends the whole list. Any failed check
	 * shows a prompt and leaves the editor open.
	 */
	private void saveAccount(boolean isEdit) {
		if (!isEdit) {
			// Add mode rejects a name that already appears in the list, using an exact string
			// comparison.
			boolean exist = false;
			for (int i = 0; i < accounts.size(); ++i) {
				if (accounts.get(i).username.equals(usernameInput.getText().toString())) {
					exist = true;
					break;
				}
			}
			
			if (exist) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Username_Exist));
				return;
			}
		}
		
		Account account = new Account();
		// Edit mode keeps the stored name and password, since the name field is disabled and that
		// mode has no password fields.
		if (isEdit) {
			Account selected = accounts.get(selectedIndex);
			account.username = selected.username;
			account.password = selected.password;
		}
		
		if (!isEdit) {
			account.username = usernameInput.getText().toString().trim();
			// The name must be 1 to maxNameLength characters after trimming; while maxNameLength
			// is still 0, every name fails.
			if (account.username.length() <= 0 || account.username.length() > maxNameLength) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Username_Invalid));
				return;
			}
			
			account.password = passwordInput.getText().toString();
			if (account.password.length() < 0 || account.password.length() > maxPasswordLength) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Password_Invalid));
				return;
			}
			
			if (!account.password.equals(confirmPasswordInput.getText().toString())) {
				messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Password_Mismatch));
				return;
			}
		}
		
		account.userType = userTypeDrop.getSelectedId();
		account.macBound = bindMacSwitch.isChecked() ? 1 : 0;
		account.macAddress[0] = macSelector.getValue(1);
		account.macAddress[1] = macSelector.getValue(2);
		account.macAddress[2] = macSelector.getValue(3);
		account.macAddress[3] = macSelector.getValue(4);
		account.macAddress[4] = macSelector.getValue(5);
		account.macAddress[5] = macSelector.getValue(6);
		// Permissions are rebuilt from the switches on every save, starting with bit 0 set, so a
		// bit with no matching switch is not carried over from the old account.
		account.permissions = 1;
		
		if (manualRecordSwitch.isChecked()) {
			account.permissions |= 0x4;
		}
		
		if (playbackSwitch.isChecked()) {
			account.permissions |= 0x8;
		}
		
		if (backupSwitch.isChecked()) {
			account.permissions |= 0x10;
		}
		
		if (ptzSwitch.isChecked()) {
			account.permissions |= 0x20;
		}
		
		if (remoteLiveviewSwitch.isChecked()) {
			account.permissions |= 0x40;
		}
		
		if (liveviewSwitch.isChecked()) {
			account.permissions |= 0x2;
		}
		
		if (logSearchSwitch.isChecked()) {
			account.permissions |= 0x80;
		}
		
		if (systemSwitch.isChecked()) {
			account.permissions |= 0x100;
		}
		
		if (shutdownSwitch.isChecked()) {
			account.permissions |= 0x200;
		}
		
		if (fileManagementSwitch.isChecked()) {
			account.permissions |= 0x800;
		}
		
		if (diskManagementSwitch.isChecked()) {
			account.permissions |= 0x1000;
		}
		
		if (remoteLoginSwitch.isChecked()) {
			account.permissions |= 0x2000;
		}
		
		if (twowayAudioSwitch.isChecked()) {
			account.permissions |= 0x400;
		}
		
		if (session.digitalDeviceCount > 0) {
			if (digitalDeviceSwitch.isChecked())
				account.permissions |= 0x8000;
		}
		
		int channel = 0;
		
		// Sets bit channel in each mask when that grid cell is checked, e.g. channels 0 and 3
		// checked give 1 | 8 = 9. The masks start at 0 because account is a new object.
		for (channel = 0; channel < session.channelCount; ++channel) {
			account.recordChannels |= (manualRecordGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
			account.playbackChannels |= (playbackGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
			account.backupChannels |= (backupGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
			account.ptzChannels |= (ptzGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
			account.remoteLiveviewChannels |= (remoteLiveviewGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
			account.liveviewChannels |= (liveviewGrid.isChecked(channel) ? 1L : 0L) << channel & (1L << channel);
		}
		
		if (!isEdit) {
			accounts.add(account);
		}
		else {
			accounts.set(selectedIndex, account);
		}
		
		adapter.notifyDataSetChanged();
		adapter.selectView(accountList.getChildAt(selectedIndex));
		closeAccountEditor();
	}
	
	@Override
	public void onDialogConfirm(int type) {
		super.onDialogConfirm(type);
		
		switch (type) {
		
		// 确认删除所选账户
		case 4101:
			if (selectedIndex == -1 || selectedIndex >= accounts.size())
				return;
			
			// Finds the selected element by reference and removes it, after which the selection
			// falls back to the first row.
			for (int i = 0; i < accounts.size(); ++i) {
				if (accounts.get(i) != accounts.get(selectedIndex))
					continue;
				accounts.remove(i);
				break;
			}
			
			selectedIndex = 0;
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	// 修改密码视图
	private void showChangePasswordView() {
		// Builds the password form in a new passwordLayout: a read-only field with the logged-in
		// account's name, then old, new and confirm password fields, then bottom buttons tagged
		// 4097 (apply) and 4098 (cancel).
		hideActions();
		
		if (mainLayout != null)
			mainLayout.setVisibility(View.INVISIBLE);
		
		int columnHeight = AppConfig.screenHeight * 50 / 1136;
		int columnWidth = AppConfig.screenWidth * 110 / 640;
		int format = AppConfig.screenWidth * 10 / 640;
		
		int bodyWidth = viewWidth;
		int bodyHeight = viewHeight - titleBarHeight;
		passwordLayout = addLayout(getContext(), this, viewWidth, bodyHeight, 0, titleBarHeight);
		passwordLayout.setBackgroundColor(Color.WHITE);
		
		int labelWidth = (int)((viewWidth - 2 * margin3) * 0.4);
		int inputWidth = (int)((viewWidth - 2 * margin3) * 0.6);
		int yPos = 0;
		
		String btnTitle = getContext().getString(R.string.Configure_Account_Password_Username);
		addTextView(getContext(), passwordLayout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT, labelWidth, rowHeight5, margin3, yPos, 1);
		
		Account account = findSelectedAccount();
		String username = account == null ? "" : account.username;
		usernameView = addEditText(getContext(), passwordLayout, username, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 1, 1);
		usernameView.setEnabled(false);
		
		yPos += rowHeight5;
		addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		// Each password field is limited to maxPasswordLength bytes, the limit the device
		// reported.
		InputFilter[] pwdFilters = new InputFilter[] {new MaxBytesInputFilter(maxPasswordLength)};
		
		btnTitle = getContext().getString(R.string.Configure_Account_Password_OldPassword);
		addTextView(getContext(), passwordLayout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT, labelWidth, rowHeight5, margin3, yPos, 1);
		
		btnTitle = "";
		oldPasswordInput = addEditText(getContext(), passwordLayout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 1, 129);
		oldPasswordInput.setFilters(pwdFilters);
		
		yPos += rowHeight5;
		addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_Password_NewPassword);
		addTextView(getContext(), passwordLayout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT, labelWidth, rowHeight5, margin3, yPos, 1);
		
		btnTitle = "";
		newPasswordInput = addEditText(getContext(), passwordLayout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 1, 129);
		newPasswordInput.setFilters(pwdFilters);
		
		yPos += rowHeight5;
		addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		btnTitle = getContext().getString(R.string.Configure_Account_Password_Confirm);
		addTextView(getContext(), passwordLayout, btnTitle, Color.BLACK, AppConfig.smallTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT, labelWidth, rowHeight5, margin3, yPos, 1);
		
		btnTitle = "";
		newPasswordConfirmInput = addEditText(getContext(), passwordLayout, btnTitle, inputWidth, inputHeight, margin3 + labelWidth, yPos + (rowHeight5 - inputHeight) / 2, 1, 129);
		newPasswordConfirmInput.setFilters(pwdFilters);
		
		yPos += rowHeight5;
		addTextView(getContext(), passwordLayout, "", 0, 0, 0, contentWidth, lineHeight, margin3, yPos, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		yPos += lineHeight;
		
		hideLoading(this);
		
		yPos = viewHeight - titleBarHeight - rowHeight5;
		addTextView(getContext(), passwordLayout, "", 0, 0, 0, AppConfig.screenWidth, lineHeight, 0, yPos - lineHeight, 1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
		
		TextView confirmButton = addTextView(getContext(), passwordLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_button_click), AppConfig.textSize, Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight5, AppConfig.screenWidth / 2, yPos, 1);
		confirmButton.setOnClickListener(onDialogButtonClick);
		confirmButton.setTag(4097);
		confirmButton.setBackgroundResource(R.drawable.cfg_btn_click);
		
		TextView cancelButton = addTextView(getContext(), passwordLayout, getContext().getString(R.string.Free_Version_Alert_Cancel), getContext().getResources().getColor(R.color.common_text), AppConfig.textSize, Gravity.CENTER, AppConfig.screenWidth / 2, rowHeight5, 0, yPos, 1);
		cancelButton.setOnClickListener(onDialogButtonClick);
		cancelButton.setBackgroundResource(R.drawable.cfg_btn_click);
		cancelButton.setTag(4098);
	}
	
	/**
	 * Looks up the logged-in user's account, checks the old password against the stored one, then
	 * checks length and confirmation. The new password is stored only in the in-memory list and
	 * reaches the device when onCloseCallback sends that list.
	 */
	private void applyNewPassword() {
		Account target = null;
		int targetIndex = 0;
		
		for (int i = 0; i < accounts.size(); ++i) {
			target = accounts.get(i);
			if (target.username.equals(session.userName)) {
				targetIndex = i;
				break;
			}
		}
		
		// With an empty list there is no account to change, so nothing happens.
		if (target == null)
			return;
		
		if (!target.password.equals(oldPasswordInput.getText().toString())) {
			messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Password_OldCheck));
			return;
		}
		
		if (newPasswordInput.getText().toString().length() < 0 || newPasswordInput.getText().toString().length() > maxPasswordLength) {
			messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Password_Invalid));
			return;
		}
		
		if (!newPasswordInput.getText().toString().equals(newPasswordConfirmInput.getText().toString())) {
			messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Password_Mismatch));
			return;
		}
		
		target.password = newPasswordInput.getText().toString();
		accounts.set(targetIndex, target);
		closePasswordView();
	}
	
	/**
	 * Removes the password layout and clears the reference so handleReturn no longer sees it, then
	 * shows the main list again and restores the title with its save action.
	 */
	private void closePasswordView() {
		removeView(passwordLayout);
		passwordLayout = null;
		mainLayout.setVisibility(View.VISIBLE);
		showSaveWithTitle(getContext().getResources().getString(R.string.Configure_UI_Item_User));
	}
	
	/**
	 * Must run only while the editor exists, because it uses scrollView and editLayout directly.
	 * Both fields are nulled so that the next showAccountEditor starts fresh and handleReturn sees
	 * no open editor.
	 */
	private void closeAccountEditor() {
		scrollView.removeAllViews();
		removeView(editLayout);
		scrollView = null;
		editLayout = null;
		
		mainLayout.setVisibility(View.VISIBLE);
		showSaveWithTitle(getContext().getResources().getString(R.string.Configure_UI_Item_User));
	}
	
	/**
	 * -1 shows a prompt and keeps the previous selection. Any other index is stored without a
	 * range check, and onDeleteClick and onMotionSetClick check it against accounts.size() before
	 * using it.
	 */
	private void selectAccount(int index) {
		if (index == -1) {
			messageDialog.showPrompt(getContext().getString(R.string.Configure_Account_Select_Alert));
			return;
		}
		
		selectedIndex = index;
	}
	
	/**
	 * Negative values from signed bytes get 256 added, and values under 16 get a leading zero;
	 * e.g. {0, 26, -1, 5, 16, 255} gives 00-1A-FF-05-10-FF.
	 */
	private String formatMac(int[] mac) {
		String result = "";
		
		for (int i = 0; i < mac.length; ++i) {
			int m = mac[i];
			if (m < 0)
				m += 256;
			if (m < 16)
				result = result + "0";
			if (i == mac.length - 1)
				result = result + Integer.toHexString(m).toUpperCase();
			else
				result = result + Integer.toHexString(m).toUpperCase() + "-";
		}
		
		return result;
	}
	
	/**
	 * Asks the session for record 278, the account list that handleCommand parses; isRefresh is
	 * passed through unchanged.
	 */
	private void requestAccountList(boolean isRefresh) {
		ArrayList<Integer> packets = new ArrayList<Integer>();
		packets.add(278);
		if (session != null)
			session.applyChannelSelection(packets, isRefresh);
	}

	@Override
	// 将账户列表（固定 64 条记录）打包发送到设备
	public void onCloseCallback() {
		// Hiding and then showing resets the loading overlay before the packet goes out.
		hideLoading(this);
		showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
		
		// The layout is one PacketHeader3 with count 1, one AccountListRecord with id 278 and
		// count 64, then 64 AccountData blocks. If an item were 200 bytes, for example, the
		// records would take 12800 bytes after the two headers.
		PacketHeader3 dataHeader = new PacketHeader3();
		dataHeader.size = PacketHeader3.getSize();
		dataHeader.count = 1;
		dataHeader.version = 3;
		
		int packetSize = PacketHeader3.getSize();
		AccountListRecord recordHeader = new AccountListRecord();
		// Uses the same record id and AccountData layout that handleCommand reads, so a loaded
		// list is written back in the same record form.
		recordHeader.id = 278;
		recordHeader.count = (short)64;
		recordHeader.itemSize = (short)AccountData.size();
		recordHeader.length = recordHeader.count * recordHeader.itemSize;
		
		AccountData packet = null;
		packetSize += recordHeader.length + AccountListRecord.getSize();
		byte[] sendBytes = new byte[packetSize];
		// Each write returns the next free offset, which the following write uses.
		int writtenLength = RecordCodec.writePacketHeader3(dataHeader, sendBytes, 0);
		
		writtenLength = RecordCodec.writeAccountListRecord(recordHeader, sendBytes, writtenLength);
		
		for (int i = 0; i < 64; ++i) {
			packet = new AccountData();
			
			// Slots past accounts.size() are written as freshly constructed AccountData.
			if (i < accounts.size()) {
				Account account = accounts.get(i);
				packet.backupChannels = account.backupChannels;
				packet.liveviewChannels = account.liveviewChannels;
				packet.permissions = account.permissions;
				packet.playbackChannels = account.playbackChannels;
				packet.ptzChannels = account.ptzChannels;
				packet.recordChannels = account.recordChannels;
				packet.remoteLiveviewChannels = account.remoteLiveviewChannels;
				packet.macBound = account.macBound;
				packet.userType = account.userType;
				
				// The name and password bytes are copied into the slot's fixed name and password
				// fields, starting at index 0.
				byte[] name = account.username.getBytes();
				byte[] password = account.password.getBytes();
				
				// The (byte) cast keeps only the low 8 bits, so 255 is stored as -1; formatMac
				// reverses this when a loaded value is displayed.
				for (int j = 0; j < 6; ++j)
					packet.mac[j] = (byte)account.macAddress[j];
				
				if (name != null)
					ByteUtil.copy(name, packet.name, 0);
				
				if (password != null)
					ByteUtil.copy(password, packet.password, 0);
			}
			
			writtenLength = RecordCodec.writeAccountData(packet, sendBytes, writtenLength);
		}
		
		if (session != null)
			session.sendRawBytes(sendBytes, sendBytes.length);
	}

	@Override
	// 解析设备返回的数据包，逐条交给 handleCommand 处理
	public void onDataReceived(int srcAddress, byte[] data, int length) {
		// Drops input that is missing, reports more bytes than the array holds, or is shorter than
		// the packet header.
		if (data == null || length <= 0 || length > data.length)
			return;
		
		if (length < PacketHeader3.getSize())
			return;
		
		PacketHeader3 dataHeader = null;
		AccountListRecord recordHeader = null;
		
		dataHeader = RecordCodec.readPacketHeader3(data, 0);
		// Expected layout: PacketHeader3, then count AccountListRecord headers back to back, then
		// all record payloads concatenated in the same order. The count check makes sure the
		// headers fit; e.g. if the header were 16 bytes and a record header 12, 100 bytes would
		// allow at most (100 - 16) / 12 = 7.
		if (dataHeader.count <= 0)
			return;
		
		int offset = PacketHeader3.getSize();
		if (dataHeader.count > (length - offset) / AccountListRecord.getSize())
			return;
		
		// compressedBytes holds only the payload section, and remaining counts the payload bytes
		// not yet consumed.
		byte[] compressedBytes = new byte[length - offset - dataHeader.count * AccountListRecord.getSize()];
		int remaining = compressedBytes.length;
		ByteUtil.copy(data, compressedBytes, offset + dataHeader.count * AccountListRecord.getSize());
		
		for (int i = 0; i < dataHeader.count; ++i) {
			recordHeader = RecordCodec.readAccountListRecord(data, offset);
			// A record that claims more payload than remains stops parsing; records before it have
			// already been handled.
			if (recordHeader.length < 0 || recordHeader.length > remaining)
				break;
			handleCommand(recordHeader.id, compressedBytes, recordHeader.length, recordHeader.count);
			// handleCommand reads each payload from index 0. This call, given the consumed length,
			// is the step relied on to bring the next record's payload to the front of the buffer
			// before the next iteration.
			ByteUtil.copy(compressedBytes, compressedBytes, recordHeader.length);
			remaining -= recordHeader.length;
			offset += AccountListRecord.getSize();
		}
	}
	
	/**
	 * Applies one record. -1003 and -1002 carry an int limit at the start of the payload, and
	 * -1002 also triggers the account-list request, so the list is requested only after the
	 * password limit is known. 278 rebuilds accounts from the payload.
	 */
	private void handleCommand(short command, byte[] data, int length, int count) {
		switch (command) {
		
		// 用户名最大长度
		case -1003:
			maxNameLength = ByteUtil.readInt(data, 0);
			break;
			
		// 密码最大长度，收到后请求账户列表
		case -1002:
			maxPasswordLength = ByteUtil.readInt(data, 0);
			requestAccountList(false);
			break;
			
		// 账户列表
		case 278:
			accounts.clear();
			// The number of whole AccountData entries in the payload; a trailing partial entry is
			// ignored, e.g. 650 bytes with 200-byte entries gives 3.
			int total = length / AccountData.size();
			
			for (int i = 0; i < total; ++i) {
				AccountData packet = RecordCodec.readAccountData(data, i * AccountData.size());
				Account account = new Account();
				
				account.backupChannels = packet.backupChannels;
				account.liveviewChannels = packet.liveviewChannels;
				account.permissions = packet.permissions;
				account.playbackChannels = packet.playbackChannels;
				account.ptzChannels = packet.ptzChannels;
				account.recordChannels = packet.recordChannels;
				account.remoteLiveviewChannels = packet.remoteLiveviewChannels;
				account.macBound = packet.macBound;
				account.userType = packet.userType;
				
				for (int j = 0; j < 6; ++j)
					account.macAddress[j] = packet.mac[j];
				
				try {
					// trim() also strips trailing NUL padding, because it removes characters up to
					// U+0020. The password is instead cut at its first NUL, so spaces inside it
					// survive.
					account.username = new String(packet.name, "UTF-8").trim();
					account.password = new String(packet.password, "UTF-8");
					account.password = account.password.substring(0, account.password.indexOf("\0"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Only slots with a positive user type are kept; slots with type 0 or below are
				// skipped.
				if (packet.userType > 0)
					accounts.add(account);
			}
			
			// The UI is built through refreshHandler rather than directly, so buildMainView runs
			// on the handler's looper thread.
			refreshHandler.sendEmptyMessage(0);
			break;
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
		hideLoading(this);
	}

	@Override
	public void handleReturn() {
		if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
			closeAccountEditor();
			return;
		}
		
		if (passwordLayout != null && passwordLayout.getVisibility() == View.VISIBLE) {
			closePasswordView();
			return;
		}
		
		super.handleReturn();
	}
	
	/**
	 * Created during construction, so it runs messages on the constructing thread's looper. The
	 * contentLayout check means later account-list replies refill accounts without building the
	 * main view again.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (contentLayout == null)
				buildMainView();
		}
	};
}
