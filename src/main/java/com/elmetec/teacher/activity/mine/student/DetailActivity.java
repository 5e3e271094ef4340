/*
 * Shows one student's details, passed in through the intent as a StudentWithGroup, and lets the
 * teacher set a remark name, move the student to another group, create a group, or unbind the
 * student. These actions open from the bottom popup built by popupWindowMore, from PopupWindowLV
 * list positions, or from tapping the remark and group labels. Network calls run on plain threads
 * or in RemarkTask. Their results return through the main-looper handler (what 1 = group changed,
 * 2 = unbound, 3 = group created) or through onPostExecute, which then update the labels. The
 * fields group, groups, newGroup and createGroupName are shared between these callbacks and the
 * worker threads.
 */
package com.elmetec.teacher.activity.mine.student;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.StudentWithGroup;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.ScreenUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.CircleImageView;
import com.elmetec.teacher.widget.DialogGroup;
import com.elmetec.teacher.widget.MyDialog2;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowLV;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class DetailActivity extends BaseActivity implements View.OnClickListener,
		PopupWindowLV.OnPopupWindowLVListener{
	private Button btn_cancel;
	private Button btn_disbond;
	private Button btn_group;
	private Button btn_tag;
	private ClientUtil clientUtil;
	private CircleImageView ivAvatar;
	private DialogGroup dialogGroup;
	/**
	 * The student's current group. onDefine replaces it with the chosen group before the change
	 * request is sent, and handler case 1 shows its name.
	 */
	private Group group;
	private ImageView ivBack;
	private ImageView ivGender;
	private ImageView ivGlass;
	/**
	 * Holds the list from the last getGroups call, as shown in dialogGroup. onDefine indexes into
	 * it, and handler case 3 appends a newly created group to it.
	 */
	private ArrayList<Group> groups = new ArrayList<>();
	private NetworkUtil networkUtil;
	private PopupWindow popupWindow;
	private PopupWindowLV popupWindowLV;
	private RelativeLayout rlTop;
	/**
	 * Kept so that saveRemark can refuse to start a second request while one is still pending.
	 */
	private RemarkTask remarkTask;
	private RemarkDialog remarkDialog;
	private ScreenUtil screenUtil;
	private SoftInputUtil softInputUtil;
	private StudentBusiness studentBusiness;
	private StudentWithGroup sWithG;
	private TeacherBusiness teacherBusiness;
	private TextView tvBirthday;
	private TextView tvGroup;
	private TextView tvName;
	private TextView tvRemark;
	private TextView tvTitle;
	private ImageView ivOption;
	private TextView tvPhone;
	private MyToast toast;
	/**
	 * newGroup carries the converted name to the server. createGroupName keeps the name as typed,
	 * so handler case 3 can put it back on the local copy once the id is known.
	 */
	private Group newGroup;
	private String createGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_student_detail);

		// getIntentData must run first because initialWidget reads sWithG throughout.
		// initialInstance runs last, so the business and util objects exist only once onCreate
		// returns, before any click can reach them.
		getIntentData();
		initialWidget();
		initialInstance();
	}

	@Override
	protected void getIntentData() {
		super.getIntentData();
		// The "student" extra is required: if it is absent, getParcelableExtra returns null and
		// the getGroup() call throws a NullPointerException.
		sWithG = getIntent().getParcelableExtra("student");
		group = sWithG.getGroup();
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		ivGlass = findViewById(R.id.ivGlass);
		RequestOptions options = new RequestOptions();
		options.centerCrop();
		RequestOptions.bitmapTransform(new BlurTransformation(25)).override(IntegerConstant.OVERRIDE_WIDTH, IntegerConstant.OVERRIDE_HEIGHT);
		Glide.with(context).load(sWithG.getStudent().getAvatar()).apply(options).into(ivGlass);

		rlTop = findViewById(R.id.rlTop);
		rlTop.setBackgroundColor(Color.TRANSPARENT);

		ivBack = findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setImageResource(R.mipmap.back);

		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("我的学生");

		ivOption = (ImageView) findViewById(R.id.ivRight);
		ivOption.setVisibility(View.VISIBLE);
		ivOption.setImageResource(R.mipmap.more);

		ivAvatar = findViewById(R.id.ivAvatar);
		String avatar = sWithG.getStudent().getAvatar();
		options = new RequestOptions();
		options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
		// When avatar is null, no load is started, so ivAvatar keeps whatever image the layout
		// gives it.
		if (avatar != null) {
			Glide.with(this).load(avatar).apply(options).into(ivAvatar);
		}

		tvName = findViewById(R.id.tvName);
		tvName.setText(sWithG.getStudent().getName());

		tvRemark = findViewById(R.id.tvRemark);
		tvRemark.setOnClickListener(this);
		setTvRemark();

		// Built after setTvRemark because its constructor reads the student's current remark name
		// to prefill the input field.
		remarkDialog = new RemarkDialog(this, R.style.MyDialog);

		ivGender = findViewById(R.id.ivGender);
		int gender = sWithG.getStudent().getGender();
		// Worked cases: 0 picks the m icon, 1 picks the f icon, and any value above 1 hides the
		// icon. A negative value also reaches the else branch and shows the f icon.
		if (gender > 1) {
			ivGender.setVisibility(View.GONE);
		} else {
			ivGender.setVisibility(View.VISIBLE);
			ivGender.setImageResource(gender == 0 ? R.mipmap.info_gender_m : R.mipmap.info_gender_f);
		}

		tvPhone = findViewById(R.id.tvPhone);
		String phone = sWithG.getStudent().getPhone();
		if (phone != null) {
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(phone);
		} else {
			// INVISIBLE rather than GONE, so the phone row keeps its space in the layout.
			tvPhone.setVisibility(View.INVISIBLE);
		}

		tvBirthday = findViewById(R.id.tvBirthday);
		String birthday = sWithG.getStudent().getBirthday();
		tvBirthday.setVisibility(View.VISIBLE);
		if (birthday != null) {
			tvBirthday.setText(birthday);
		} else {
			tvBirthday.setText("未填写");
		}

		tvGroup = findViewById(R.id.tvGroup);
		tvGroup.setText(sWithG.getGroup().getName());
		tvGroup.setOnClickListener(this);

		dialogGroup = new DialogGroup(this);
		dialogGroup.setOnDialogGroupListener(onDialogGroupListener);

		popupWindowLV = new PopupWindowLV(this);
		popupWindowLV.setOnPopupWindowLVListener(this);

		toast = new MyToast(this);
	}

	/**
	 * A non-empty remark is shown in grey and the label becomes unclickable, so tapping it no
	 * longer opens the dialog. A null or empty remark shows a green prompt that stays clickable.
	 * Called at setup and again after a successful save.
	 */
	private void setTvRemark() {
		String remark = sWithG.getStudent().getRemarkName();
		if (remark != null && remark.length() != 0) {
			tvRemark.setText("备注：" + remark);
			tvRemark.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
			tvRemark.setClickable(false);
		} else {
			tvRemark.setText("设置备注");
			tvRemark.setTextColor(ContextCompat.getColor(this, R.color._86af49));
			tvRemark.setClickable(true);
		}
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();
		studentBusiness = StudentBusinessImpl.getInstance(context);
		teacherBusiness = TeacherBusinessImpl.getInstance(this);
		networkUtil = new NetworkUtil(this);
		softInputUtil = new SoftInputUtil(this);
		screenUtil = new ScreenUtil(this);
		clientUtil = new ClientUtil();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivLeft:
				finish();
				break;
            case R.id.ivRight:
				popupWindowMore();
				break;
            case R.id.tvGroup:
				getGroups();
				break;
			case R.id.tvRemark:
				// The student name is wrapped in double quotes before the dialog is shown.
				remarkDialog.tvName.setText("\"" + sWithG.getStudent().getName() + "\"");
				remarkDialog.show();
				break;
			// The btn_* cases come from the popup built in popupWindowMore, so popupWindow is
			// already set when they fire. Each case dismisses the popup before acting.
			case R.id.btn_cancel:
				popupWindow.dismiss();
				break;
			case R.id.btn_group:
				popupWindow.dismiss();
				getGroups();
				break;
			case R.id.btn_tag:
				popupWindow.dismiss();
				remarkDialog.tvName.setText("\"" + sWithG.getStudent().getName() + "\"");
				remarkDialog.show();
				break;
			case R.id.btn_disbond:
				popupWindow.dismiss();
				dialog();
				break;
		}
	}

	/**
	 * Closes the keyboard first. With no network the toast shows and the dialog stays open. A new
	 * RemarkTask starts only when none exists or the last one has finished, so a tap while a
	 * request is running does nothing. The remark goes through ValueUtil.convert before sending,
	 * and the dialog closes as soon as the task starts.
	 */
	private void saveRemark() {
		softInputUtil.close(remarkDialog.etRemark);
		if (networkUtil.getType() == 0) {
			toast.showToast(getString(R.string.network_0));
		} else if (remarkTask == null || remarkTask.getStatus() == AsyncTask.Status.FINISHED) {
			remarkTask = new RemarkTask();
			remarkTask.execute(new ValueUtil().convert(remarkDialog.getRemark()));
			remarkDialog.dismiss();
		}
	}

    /**
     * Fetches the groups on a new thread, using the teacher_id from sharedPreferences (0 when that
     * key is missing).
     */
    private void getGroups() {
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(R.string.network_0));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
                    try {
						groups = teacherBusiness.getGroups(sharedPreferences.getInt("teacher_id", 0));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialogGroup.setGroups(groups);
								dialogGroup.setGroup(group);
								dialogGroup.show();
							}
						});
					}
                    
				}
			}).start();
		}
	}
    
    /**
     * Sends newGroup, prepared by onCreateGroup, on a worker thread.
     */
    private void createGroup() {
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(R.string.network_0));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays 0 when the call throws. Message 3 is sent either way, and the handler
					// treats any id that is not above 0 as a failure.
					int groupId = 0;
					try {
						groupId = teacherBusiness.createGroup(sharedPreferences.getInt("teacher_id", 0), newGroup);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = groupId;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Only status 0 sends message 1 to refresh the label. By this point group already points at
	 * the chosen group, set in onDefine. The finally block closes the dialog on success and on
	 * failure alike.
	 */
	private void changeGroup(final int groupId) {
		if (networkUtil.getType() == 0) {
			toast.showToast(getResources().getString(R.string.network_0));
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
                    try {
                        int status = teacherBusiness.changeGroup(groupId, sWithG.getStudent().getId());
						if (status == 0) {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dialogGroup.dismiss();
					}
				}
			}).start();
		}
	}

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
				remarkDialog.tvName.setText("\"" + sWithG.getStudent().getName() + "\"");
				remarkDialog.show();
                break;
            case 1:
				getGroups();
                break;
            case 2:
                dialog();
                break;
        }
    }

	private DialogGroup.OnDialogGroupListener onDialogGroupListener = new DialogGroup.OnDialogGroupListener() {
		@Override
		public void onDefine(int index) {
			// Ignores an empty list or an index past its end. Choosing the group the student is
			// already in, for example current id 5 and selected id 5, only closes the dialog and
			// sends no request.
			if (groups.size() > 0 && index < groups.size()) {
                int currentGroupId = group.getId();
                int selectedGroupId = groups.get(index).getId();
                if (currentGroupId != selectedGroupId) {
                    group = groups.get(index);
                    changeGroup(group.getId());
                } else {
                    dialogGroup.dismiss();
                }
			}
		}

		@Override
		public void onCreateGroup(String name) {
			// A fresh Group is made for each request. Handler case 3 reads newGroup later, so a
			// second create started before the first returns replaces the one that case 3 will
			// update.
			newGroup = new Group();
			createGroupName = name;
			newGroup.setName(new ValueUtil().convert(name));
			createGroup();
		}
	};

	/**
	 * Confirmation dialog: the negative button only closes it, while the positive button closes it
	 * and then starts unbundling.
	 */
	private void dialog() {
		final MyDialog2 dialog = new MyDialog2(this, R.style.MyDialog, false);
		dialog.setContent("确定与\"" + sWithG.getStudent().getName() + "\"解除绑定？");
		dialog.setNegative("不解绑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositive("解绑", R.drawable.c_100r_bfd158, getResources().getColor(R.color._ffffff),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						unbundling();
					}
				});
		dialog.show();
	}

    /**
     * Calls acceptStudent with the student id and 1. status starts at -1 and stays there if the
     * call throws. Only status 0 sends message 2, which shows a toast and finishes the activity,
     * so any other outcome gives the user no feedback.
     */
    private void unbundling() { 
        if(networkUtil.getType()==0){
			toast.showToast(getResources().getString(R.string.network_0));
		} else {
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	int status = -1;
	            	try {
	            		status = teacherBusiness.acceptStudent(sWithG.getStudent().getId(), 1);
	                } catch (Exception e) {
	            		e.printStackTrace();
	                }
	            	if (status == 0) {
	            		handler.sendEmptyMessage(2);
	            	}
	            }
	        }).start();
        }
    }
    
    @SuppressWarnings("deprecation")
    private void popupWindowMore() {
    	View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_stu, null);
    	btn_disbond = (Button) view.findViewById(R.id.btn_disbond);
    	btn_disbond.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_group = (Button) view.findViewById(R.id.btn_group);
		btn_group.setOnClickListener(this);
		btn_tag = (Button) view.findViewById(R.id.btn_tag);
		btn_tag.setOnClickListener(this);
		
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A fully transparent background drawable, together with focusable true and outside touch,
		// lets taps outside the popup and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		popupWindow.setOutsideTouchable(true);
		screenUtil.darkenBackground(0.7f);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				screenUtil.darkenBackground(1f);
			}
		});
    }
    
    /**
     * Bound to the main looper so handleMessage can change views in response to messages sent from
     * worker threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
					tvGroup.setText(group.getName());
                    break;
                case 2:
                    toast.showToast("解绑成功！");
                    finish();
                    break;
				case 3:
					int groupId = msg.arg1;
					// On success the created group is added to the local list under the name as
					// typed, with no refetch. The dialog list is then refreshed and its name field
					// cleared for the next entry.
					if (groupId > 0) {
						newGroup.setId(groupId);
						newGroup.setName(createGroupName);
						groups.add(newGroup);
						dialogGroup.setGroups(groups);
						dialogGroup.refresh();
						dialogGroup.getEtName().setText("");
					} else {
						toast.showToast("创建失败");
					}
					break;
            }
        }
    };

	/**
	 * params[0] is the converted remark. A null result, caused by an exception in the call, shows
	 * the generic failure toast. A non-zero code is mapped through clientUtil.getError and its
	 * message is shown. Code 0 stores the remark on the student and refreshes the label.
	 */
	private class RemarkTask extends AsyncTask<String, String, com.elmetec.teacher.bean.Status> {
		@Override
		protected com.elmetec.teacher.bean.Status doInBackground(String... params) {
			com.elmetec.teacher.bean.Status status = null;
			try {
				status = studentBusiness.setRemark(sWithG.getStudent().getId(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(com.elmetec.teacher.bean.Status status) {
			super.onPostExecute(status);
			if (status == null) {
				toast.showToast(getString(R.string.fail));
			} else {
				if (status.getCode() != 0) {
					status = clientUtil.getError(status);
					toast.showToast(status.getMsg());
				} else {
					remarkDialog.dismiss();
					// The stored value is the dialog's space-stripped text, not the converted
					// string that was sent.
					String remark = remarkDialog.getRemark();
					sWithG.getStudent().setRemarkName(remark);
					setTvRemark();
				}
			}
		}
	}

	/**
	 * Holds the remark being edited and doubles as its own TextWatcher. remark always mirrors the
	 * field's text with every space removed.
	 */
	private class RemarkDialog extends Dialog implements TextWatcher {
		private EditText etRemark;
		private String remark;
		private TextView tvCancel;
		private TextView tvName;
		private TextView tvSave;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, "a b c" becomes "abc". When the text becomes empty the save button's
			// state is left as it was.
			remark = etRemark.getText().toString().replaceAll(" ", "");
			if (remark.length() == 0) {
				etRemark.setBackgroundResource(R.drawable._86af49_stroke_100r);
			} else {
				// Example with 10 characters: the first 8 are written back into the field. That
				// setText runs this method again, which sets remark to those 8 characters, so the
				// setSelection below moves the cursor to position 8, the end of the text.
				if (remark.length() > 8) {
					toast.showToast(getResources().getString(R.string.upperlimit_8));
					etRemark.setText(remark.substring(0, 8));
					etRemark.setSelection(remark.length());
				}
				etRemark.setBackgroundResource(R.drawable._86af49_stroke_100r);
				tvSave.setBackgroundResource(R.drawable.c_100r_bfd158);
				tvSave.setClickable(true);
			}
		}

		/**
		 * Shows the stroke background while the field has focus and the filled background when it
		 * does not.
		 */
		private View.OnFocusChangeListener onFocusRemark = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etRemark.setBackgroundResource(R.drawable._86af49_stroke_100r);
				} else {
					etRemark.setBackgroundResource(R.drawable.f_100r_f3f9eb);
				}
			}
		};

		/**
		 * The dialog can be cancelled with the back key or by a touch outside it. initialize reads
		 * sWithG, so the activity must have loaded its intent data before this dialog is
		 * constructed.
		 */
		public RemarkDialog(Context context, int theme) {
			super(context, theme);
			setCanceledOnTouchOutside(true);
			setCancelable(true);
			initialize();
		}

		private void initialize() {
			Window window = getWindow();
			window.setContentView(R.layout.remark_dialog);
			tvName = (TextView) window.findViewById(R.id.tvName);

			tvSave = (TextView) window.findViewById(R.id.tvSave);
			// The save button starts unclickable. It becomes clickable once the text is non-empty
			// or a remark already exists.
			tvSave.setClickable(false);
			tvSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If nothing was ever typed, remark is null and is turned into "", so
					// getRemark hands saveRemark an empty string instead of null.
					if (remark == null || remark.length() == 0) {
						remark = "";
					} else {
						etRemark.setBackgroundResource(R.drawable._86af49_stroke_100r);
					}
					saveRemark();
				}
			});

			tvCancel = (TextView) window.findViewById(R.id.tvCancel);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remarkDialog.dismiss();
				}
			});

			etRemark = (EditText) window.findViewById(R.id.etRemark);
			if (sWithG.getStudent().getRemarkName() != null && sWithG.getStudent().getRemarkName().length() > 0) {
				etRemark.setText(sWithG.getStudent().getRemarkName());
				// Saving it unedited sends the same remark again.
				remark = sWithG.getStudent().getRemarkName();
				etRemark.setSelection(sWithG.getStudent().getRemarkName().length());
				etRemark.setBackgroundResource(R.drawable._86af49_stroke_100r);
				tvSave.setBackgroundResource(R.drawable.c_100r_bfd158);
				tvSave.setClickable(true);
			}
			etRemark.addTextChangedListener(this);
			etRemark.setOnFocusChangeListener(onFocusRemark);
		}

		/**
		 * Returns the last space-stripped text, "" after a save tap with nothing typed, or null if
		 * neither has happened.
		 */
		public String getRemark() {
			return remark;
		}
	}
}
