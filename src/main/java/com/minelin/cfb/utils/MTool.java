/*
 * Static helpers for an Android app: modal dialogs that report the user's choice through
 * RespCallback, number-string formatters, and small platform actions such as hiding the keyboard,
 * dialing, opening a browser, posting a notification, sizing a list and converting dip to pixels.
 * Each dialog either uses AlertDialog.Builder buttons or inflates a layout into an AlertDialog. A
 * dialog ends in onFinished, with a result type that differs per dialog, or in onCancel. Most
 * inflated dialogs follow one sequence: find views, create the dialog, wire listeners, set the
 * view with no spacing, show, widen to the screen width minus 50 pixels, then show again. The
 * class has no fields, so calls share no state. Most methods catch and print exceptions instead of
 * throwing; getVersionName, Close_Keyboard and convertDipOrPx do not catch.
 */
package com.minelin.cfb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.MemberBean;

import com.minelin.cfb.R;
import com.minelin.cfb.callback.RespCallback;

import java.text.DecimalFormat;

/**
 * 应用层一些工具类方法
 */
public class MTool {

	/**
	 * 关闭软键盘
	 * @param context
	 * @param ib 窗口令牌
	 */
	public static void closeKeyboard(Context context, IBinder ib) {
		// Any failure, such as a null context, is caught and only printed, so dialog listeners
		// that call this before dismissing still go on to the dismiss step.
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ib, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	  /** 
     * 全屏输入模式下切换输入法键盘 
     * @param mContext 
     */  
    public static void Close_Keyboard(Context mContext)  
    {  
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);           
        // Acts only when the input method is in fullscreen mode and leaves the keyboard alone
        // otherwise. Unlike closeKeyboard there is no try block, so a null context throws to the
        // caller.
        if (imm.isFullscreenMode()) {  
            imm.toggleSoftInput(1,2);  
        }  
    }  
	
	/**
	 * 弹出一个带确认和取消按钮的通知对话框
	 * @param context
	 * @param title
	 * @param content
	 * @param callBack
	 */
	public static void showAlertDialog(final Context context, String title, String content,final RespCallback callBack) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// An empty or null title or message is skipped, so the dialog then has no title bar or
			// no message area.
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			if (!TextUtils.isEmpty(content)) {
				builder.setMessage(content);
			}
			// The positive button reports success with a null result, so callers must not expect a
			// value from onFinished here. The builder stays cancelable, so a back press closes the
			// dialog without either callback.
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (callBack != null) {
								callBack.onFinished(null);
							}
						}
					});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (callBack != null) {
								callBack.onCancel();
							}
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出一个只有确认按钮、不可取消的通知对话框
	 * @param context
	 * @param title
	 * @param content
	 * @param callBack
	 */
	public static void showProductInfoChangedDialog(final Context context,
			String title, String content, final RespCallback callBack) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			if (!TextUtils.isEmpty(content)) {
				builder.setMessage(content);
			}
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (callBack != null) {
								callBack.onFinished(null);
							}
						}
					});
			// With cancel disabled, back presses are ignored and the confirm button, which calls
			// onFinished(null), is the only control that closes the dialog.
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 弹出评分和评价内容对话框
	 * @param context
	 * @param title
	 * @param content
	 * @param callback
	 */
	public static void showCustomAlertDialog(final Context context,
			String title, String content, final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.alert_dialog_body, null);
			final TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
			final RatingBar ratingBar = (RatingBar) dialogView
					.findViewById(R.id.rating_bar);
			final EditText contentTextView = (EditText) dialogView.findViewById(R.id.edit_text);
			final View confirm = dialogView.findViewById(R.id.button_confirm);
			final View cancel = dialogView.findViewById(R.id.button_cancel);
			final View close = dialogView.findViewById(R.id.close);
			
			if (!TextUtils.isEmpty(title)) {
				titleTextView.setText(title);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog is created without builder buttons or title, so everything visible comes
			// from dialogView. It must exist before the listeners below, because they capture it
			// to dismiss.
			final AlertDialog alertDialog = builder.create();
			confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean flag = true;
							// The checks use else-if, so a click shows at most one toast, and a
							// zero rating is reported before empty text. flag stays true only when
							// both pass; otherwise the dialog stays open for another try.
							if (ratingBar.getRating() <= 0) {
								Toast.makeText(context, "请选择评分", 0).show();
								flag =false;

							} else if (TextUtils.isEmpty(contentTextView
									.getText().toString())) {
								Toast.makeText(context, "请输入评价内容", 0).show();
								flag =false;

							}
							if (alertDialog != null && flag) {
								
								// The keyboard is hidden through the edit text's window token,
								// which a view has only while attached, so this runs before
								// dismiss.
								closeKeyboard(context, contentTextView.getWindowToken());
								alertDialog.dismiss();
							}
							if (callback != null && flag) {
								EvaluationBean evaluationBean = new EvaluationBean();
								// The star rating is doubled and turned into a string by float
								// concatenation: 3.5 stars becomes "7.0" and 5 stars becomes
								// "10.0".
								evaluationBean.setShopScore((ratingBar
										.getRating() * 2) + "");
								evaluationBean.setContent(contentTextView
										.getText().toString());
								callback.onFinished(evaluationBean);
							}
						}
					});
			// Cancel and the close view behave identically: hide the keyboard, dismiss, and report
			// onCancel with no value.
			cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeKeyboard(context, contentTextView.getWindowToken());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onCancel();
							}
						}
					});
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeKeyboard(context, contentTextView.getWindowToken());
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					if (callback != null) {
						callback.onCancel();
					}
				}
			});
			
			// Outside taps do nothing; together with setCancelable(false) below, only the three
			// controls can close this dialog.
			alertDialog.setCanceledOnTouchOutside(false);
			// Zero spacing on all four sides lets the inflated layout fill the dialog frame
			// without default padding.
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			
			
			// Sizing happens after the first show(). The cast requires an Activity context; any
			// other Context throws ClassCastException, which the outer catch prints, leaving the
			// dialog shown at its default size.
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			// Width is the display width minus 50 pixels, for example 1080 - 50 = 1030, leaving 25
			// pixels on each side once centered; height wraps the content.
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(false);
			// Called again after setAttributes; on a dialog that is already showing, show() does
			// not create a second window.
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the changepassword layout. When both fields hold at least six characters, onFinished
	 * receives a MemberBean carrying only the new password. The first field's text is checked but
	 * not passed on. Cancel hides the keyboard, dismisses and reports onCancel.
	 */
	public static void showChangePasswordDialog(final Context context,
			final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.changepassword, null);
			
			final TextView oldpassword = (TextView) dialogView.findViewById(R.id.oldpassword);
			final EditText newpassword = (EditText) dialogView.findViewById(R.id.newpassword);
			final View confirm = dialogView.findViewById(R.id.button_confirm);
			final View cancel = dialogView.findViewById(R.id.button_cancel);
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = builder.create();
			confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean flag = true;
							try {
							// The two checks are separate ifs, so two identical toasts appear when
							// both fields are short. "12345" (five characters) fails, while
							// "123456" passes.
							if (TextUtils.isEmpty(oldpassword.getText()) || oldpassword.getText().length()<6) {
								Toast.makeText(context, "请至少输入6位密码", 0).show();
								flag =false;

							} 
							if (TextUtils.isEmpty(newpassword
									.getText()) || newpassword.getText().length()<6) {
								Toast.makeText(context, "请至少输入6位密码", 0).show();
								flag =false;

							}
							if (alertDialog != null && flag) {
								// Any view in the dialog shares its window token, so using the
								// first field's token hides the keyboard whichever field has
								// focus.
								closeKeyboard(context, oldpassword.getWindowToken());
								alertDialog.dismiss();
							}
							if (callback != null && flag) {
								MemberBean m  = new MemberBean();
								m.setNewPassword(newpassword.getText().toString());
								callback.onFinished(m);
							}} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "修改成功", 0).show();
							}
							
						}
					});
			cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeKeyboard(context, oldpassword.getWindowToken());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onCancel();
							}
						}
					});
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			
			// Same sizing sequence as the rating dialog: an Activity context is required, and the
			// width becomes the display width minus 50 pixels.
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出修改数量对话框
	 * @param context
	 * @param title
	 * @param content 初始数量
	 * @param callback
	 */
	public static void showChangeCountAlertDialog(final Context context,
			String title, final String content, final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.editviewdialog, null);
			final TextView titleTextView = (TextView) dialogView.findViewById(R.id.txtTitle);
			final EditText goods_count = (EditText) dialogView.findViewById(R.id.edt_num);
			final RelativeLayout rl_minus_sign = (RelativeLayout) dialogView
					.findViewById(R.id.rl_minus_sign);
			final RelativeLayout rl_plus = (RelativeLayout) dialogView.findViewById(R.id.rl_plus);
			final View confirm = dialogView.findViewById(R.id.btnSure);
			final View cancel = dialogView.findViewById(R.id.btnCancel);
			// content seeds the quantity field; with null or empty content the field keeps the
			// layout's own text.
			if(!TextUtils.isEmpty(content)){
				goods_count.setText(content);
			}
			if (!TextUtils.isEmpty(title)) {
				titleTextView.setText(title);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = builder.create();
			rl_plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Plus treats an empty field as zero and writes "1"; otherwise it
							// parses and adds one, so "4" becomes "5". Text that is not an int
							// makes parseInt throw inside the click handler, outside the setup try
							// block.
							if (TextUtils.isEmpty(goods_count.getText()
									.toString())) {
								goods_count.setText("1");
							} else {
								int Count = Integer.parseInt(goods_count
										.getText().toString());
								Count = Count + 1;
								goods_count.setText(Count + "");
							}

						}
					});
			rl_minus_sign.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Minus writes "0" into an empty field and never goes below zero: "3"
							// becomes "2", while "0" is left unchanged.
							if (TextUtils.isEmpty(goods_count.getText()
									.toString())) {
								goods_count.setText("0");

							} else {
								int Count = Integer.parseInt(goods_count
										.getText().toString());
								if (Count > 0) {
									Count = Count - 1;
									goods_count.setText(Count + "");
								}
							}
						}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm returns the field's raw text as a String. That text may be
							// empty, and no parsing or range check happens here.
							closeKeyboard(context, goods_count
									.getWindowToken());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onFinished(goods_count
										.getText().toString());
							}
						}
					});
			cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeKeyboard(context, goods_count
									.getWindowToken());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							// Cancel first passes the initial content to onFinished and then calls
							// onCancel, so a caller handling only onFinished gets back the
							// original quantity, which may be null.
							if (callback != null) {
								callback.onFinished(content);
								callback.onCancel();
							}
						}
					});
			// This dialog is shown once without the width adjustment and stays cancelable, so the
			// back key closes it with neither callback.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 弹出必须输入内容的输入框对话框
	 * @param context
	 * @param title
	 * @param content 输入框提示文字
	 * @param callback
	 */
	public static void showEdittextDialog2(final Context context,
			String title, String content, final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.alert_dialog_body_3,null);
			final TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
			final EditText contentTextView = (EditText) dialogView.findViewById(R.id.edit_text);
			final View confirm = dialogView.findViewById(R.id.button_confirm);
			final View cancel = dialogView.findViewById(R.id.button_cancel);
			final View close = dialogView.findViewById(R.id.close);
			
			// content becomes the hint, not the initial text, so onFinished never returns it
			// unless the user types it.
			if(!TextUtils.isEmpty(content)){
				contentTextView.setHint(content);
			}
			if (!TextUtils.isEmpty(title)) {
				titleTextView.setText(title);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = builder.create();
			// 激活键盘 
            alertDialog.getWindow().setSoftInputMode( 
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
			
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						
						// The check trims whitespace, so "   " is rejected with a toast and the
						// dialog stays open. The text returned on success is untrimmed: " ok " is
						// passed as " ok ".
						if(!TextUtils.isEmpty(contentTextView.getText().toString().trim())){
							if (alertDialog != null) {
								closeKeyboard(context, contentTextView.getWindowToken());
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onFinished(contentTextView.getText().toString());
							}
						}else{
							Toast.makeText(context, "请输入评论", Toast.LENGTH_SHORT).show();
						}
						
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeKeyboard(context, contentTextView.getWindowToken());
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					if (callback != null) {
						callback.onCancel();
					}
				}
			});
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeKeyboard(context, contentTextView.getWindowToken());
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					if (callback != null) {
						callback.onCancel();
					}
				}
			});
			
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			
			alertDialog.show();
			
			
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			
			
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 弹出输入框对话框
	 * @param context
	 * @param title
	 * @param content 输入框提示文字
	 * @param callback
	 */
	public static void showEdittextDialog(final Context context,
			String title, String content, final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.alert_dialog_body_3,null);
			
			final TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
			final EditText contentTextView = (EditText) dialogView.findViewById(R.id.edit_text);
			final View confirm = dialogView.findViewById(R.id.button_confirm);
			final View cancel = dialogView.findViewById(R.id.button_cancel);
			final View close = dialogView.findViewById(R.id.close);
			
			// As in showEdittextDialog2, content is only the hint and never part of the returned
			// text.
			if(!TextUtils.isEmpty(content)){
				contentTextView.setHint(content);
			}
			if (!TextUtils.isEmpty(title)) {
				titleTextView.setText(title);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = builder.create();
			confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike showEdittextDialog2, confirm closes the dialog and reports
							// whatever the field holds, including an empty string.
							if (alertDialog != null) {
								closeKeyboard(context, contentTextView
										.getWindowToken());
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onFinished(contentTextView.getText()
										.toString());
							}
						}
					});
			cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeKeyboard(context, contentTextView
									.getWindowToken());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onCancel();
							}
						}
					});
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeKeyboard(context, contentTextView
							.getWindowToken());
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					if (callback != null) {
						callback.onCancel();
					}
				}
			});
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 汽车列表中的编辑/删除选择框
	 * @param context
	 * @param callback 编辑返回0，删除返回1
	 */
	public static void showEditorCarlistDialog(final Context context,
			final RespCallback callback) {
		try {
			// This menu has no text field, so no keyboard is hidden; the edit and delete results
			// reach onFinished as autoboxed Integers.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.alert_dialog_editor_carlist,null);
			final TextView editor = (TextView) dialogView.findViewById(R.id.editor);
			final TextView delete = (TextView) dialogView.findViewById(R.id.delete);
			
			final AlertDialog alertDialog = builder.create();
			editor.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onFinished(0);
							}
						}
					});
			delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							if (callback != null) {
								callback.onFinished(1);
							}
						}
					});
			// Outside taps close the dialog with no callback at all, and cancelable keeps its
			// default, so back also closes it silently.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the xiugaishangpin layout with a text field and two controls. shangchu reports Integer
	 * 0 through onFinished, while queren reports the field text as a String, so callers tell them
	 * apart by the result's type.
	 */
	public static void showChangeCountAlertDialog2(final Context context,final RespCallback callback) {
		try {
			AlertDialog.Builder builder =new AlertDialog.Builder(context);	
			LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(R.layout.xiugaishangpin, null);
			final TextView shangchu = (TextView) dialogView.findViewById(R.id.shangchu);
			final EditText shuliang = (EditText) dialogView.findViewById(R.id.shuliang);
			final Button queren = (Button) dialogView.findViewById(R.id.queren);
			
			final AlertDialog alertDialog = builder.create();
			shangchu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (alertDialog != null) {
								closeKeyboard(context, shuliang.getWindowToken());
								alertDialog.dismiss();
							}
							if (callback != null) {
								
								callback.onFinished(0);
							}
						}
					});
			queren.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null) {
								closeKeyboard(context, shuliang.getWindowToken());
								alertDialog.dismiss();
							}
							// The dialog is dismissed even when the field is empty, but then no
							// callback fires, not even onCancel.
							if (callback != null && !TextUtils.isEmpty(shuliang.getText().toString())) {
								callback.onFinished(shuliang.getText().toString());
							}
						}
			});
			// Outside taps and back presses also close this dialog without any callback.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出只有确认按钮的提示对话框
	 * 
	 * @param context
	 * @param content
	 * @param callback
	 */
	public static void showChangeCountAlertDialog3(final Context context,
			String content, final RespCallback callback) {
		try {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = mLayoutInflater.inflate(
					R.layout.alert_dialog_body_4, null);
			final TextView text = (TextView) dialogView.findViewById(R.id.text);
			final View confirm = dialogView.findViewById(R.id.button_confirm);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = builder.create();
			
			// With empty content the text view keeps the layout's own text.
			if (!TextUtils.isEmpty(content)) {
				text.setText(content);
			}
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					if (callback != null) {
						// The clicked confirm View itself is passed as the result, so callers
						// receive a view rather than data.
						callback.onFinished(v);
					}
				}
			});
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			int mwidth = display.getWidth();
			WindowManager.LayoutParams lp = alertDialog.getWindow()
					.getAttributes();
			lp.width = mwidth - 50;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			alertDialog.getWindow().setAttributes(lp);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否为中文字符
	 * @param ch char 指定的字符
	 * @return true:是中文字符;false:不是中文字符
	 */
	public static boolean isChinese(char ch) {
		try {
			String str = String.valueOf(ch);
			// Matches only a single char whose code lies from U+4E00 to U+9FA5, so full-width
			// punctuation and characters outside that range return false.
			String reg = "[\u4E00-\u9FA5]";
			return str.matches(reg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否为字母
	 * @param ch char 指定的字符
	 * @return true:是字母;false:不是字母
	 */
	public static boolean isLetter(char ch) {
		try {
			// Character.isLetter also returns true for the ideographs isChinese accepts and for
			// letters of other scripts, so a caller separating Chinese from Latin letters needs
			// isChinese tested first.
			return Character.isLetter(ch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// versionName comes from the package info of this app's own package; a failed lookup is
		// thrown to the caller, as the method declares throws Exception.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 格式化double
	 * @param d
	 * @return
	 */
	public static String doubleFormat(String d) {
		// Null or empty input and unparseable text, whose NumberFormatException is caught below,
		// all fall through to "0.00". The literal "null" is matched before parsing.
		if (!TextUtils.isEmpty(d)) {
			try {
				if("null".equals(d)){
					return "0.00";
				}
				double dD = Double.parseDouble(d);
				// The pattern "#.00" drops the leading zero, so values strictly between 0 and 1
				// get "0" prefixed: "0.5" formats to ".50" and becomes "0.50", "3" becomes "3.00"
				// and "12.3" becomes "12.30".
				DecimalFormat df = new DecimalFormat("#.00");
				if (dD == 0){
					return "0.00";
				}else if(dD < 1 && dD > 0){
					return "0"+df.format(dD);
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		return "0.00";
	}

	/**
	 * Same formatting as doubleFormat, but "null" is not special-cased and reaches parseDouble,
	 * which throws. That input, like any empty or unparseable one, yields an empty string instead
	 * of "0.00".
	 */
	public static String doubleFormat22(String d) {
		if (!TextUtils.isEmpty(d)) {
			try {
				double dD = Double.parseDouble(d);
				DecimalFormat df = new DecimalFormat("#.00");
				if (dD == 0){
					return "0.00";
				}else if(dD < 1 && dD > 0){
					return "0"+df.format(dD);
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 格式化double
	 * @param d
	 * @return
	 */
	public static String doubleFormat1(String d) {
		// One-decimal variant: "null" gives "0.0", "0.3" formats as ".3" and becomes "0.3", and
		// "7" becomes "7.0". Empty or unparseable input gives an empty string.
		if (!TextUtils.isEmpty(d)) {
			try {
				if("null".equals(d)){
					return "0.0";
				}
				double dD = Double.parseDouble(d);
				DecimalFormat df = new DecimalFormat("#.0");
				if (dD == 0){
					return "0.0";
				}else if(dD < 1 && dD > 0){
					return "0"+df.format(dD);
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		return "";
	}

	/**
	 * 格式化double
	 * @param d
	 * @return
	 */
	public static String doubleFormat2(String d) {
		if (!TextUtils.isEmpty(d)) {
			try {
				if("null".equals(d)){
					return "0";
				}
				double dD = Double.parseDouble(d);
				// The pattern "#" keeps no decimals and rounds with DecimalFormat's default
				// half-even mode, so "7.8" gives "8" and "2.5" gives "2". Empty, "null" or
				// unparseable input gives "0".
				DecimalFormat df = new DecimalFormat("#");
				if (dD == 0){
					return "0";
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0";
	}

	/**
	 * Same behaviour as doubleFormat2, including the "0" fallback for empty, "null" or unparseable
	 * input.
	 */
	public static String doubleFormatNoDot(String d) {
		if (!TextUtils.isEmpty(d)) {
			try {
				if("null".equals(d)){
					return "0";
				}
				double dD = Double.parseDouble(d);
				DecimalFormat df = new DecimalFormat("#");
				if (dD == 0){
					return "0";
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	/**
	 * Two decimals without doubleFormat's leading-zero step: "0.5" comes back as ".50" and "3"
	 * becomes "3.00". Empty, "null" and unparseable input give "0.00".
	 */
	public static String doubleFormat2Dot(String d) {
		if (!TextUtils.isEmpty(d)) {
			try {
				if("null".equals(d)){
					return "0.00";
				}
				double dD = Double.parseDouble(d);
				DecimalFormat df = new DecimalFormat("#.00");
				if (dD == 0){
					return "0.00";
				}else {
					return df.format(dD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0.00";
	}

	/**
	 * 拨打电话
	 * @param context
	 * @param phone
	 */
	public static void callPhoneNumber(Context context, String phone) {
		try {
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission; a resulting SecurityException is caught and only printed.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用浏览器通过url连接
	 * @param context
	 * @param url
	 */
	public static void callBrowser(Context context, String url) {
		try {
			Intent intent = new Intent();
			// This is the standard VIEW action, so any app registered for the URL's scheme may
			// handle it. When no app handles the URL, startActivity throws
			// ActivityNotFoundException, which is caught.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置listview高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		try {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				int count = listAdapter.getCount();
				for (int i = 0; i < count; i++) { 
					// Each row is built anew from the adapter and measured without size limits.
					// The summed heights then become the list's own height, so the list no longer
					// needs to scroll itself.
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Adds one divider between each pair of rows: three rows of 40 px with a 1 px
				// divider give 120 + 2 = 122 px.
				params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出系统通知
	 * @param context
	 * @param content
	 * @param target
	 */
	public static void showNotifcation(Context context, String content,
									   Class<?> target) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			@SuppressWarnings("deprecation")
			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = "";
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_SHOW_LIGHTS;

			// 设置跳转intent
			Intent notificationIntent = new Intent(context, target);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 设置Intent的Action
			notificationIntent.setAction(String.valueOf(System
					.currentTimeMillis()));

			// 设置intent传递的参数
			try {
				// Only the first two characters of content go into the extra, and only when
				// content has at least two: "AB-123" puts "AB", while shorter or empty content
				// sends no extra.
				if (!TextUtils.isEmpty(content) && content.length() >= 2) {
					notificationIntent.putExtra("intent_alarm_key",
							content.substring(0, 2));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The intent's action was set to the current time, so each call's intent differs from
			// earlier ones. With request code 0 and no flags, getActivity would otherwise return
			// the existing PendingIntent with its old extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			// setOngoing(true) keeps the notification from being swiped away, and
			// setAutoCancel(true) removes it when the user taps it.
			notification = new Notification.Builder(context).setSmallIcon(notification.icon)
					.setContentTitle("新的通知").setContentText(content).setContentIntent(pendingIntent)
					.setAutoCancel(true).setOngoing(true).build();
			// The id is fixed, so each notification from this method replaces the previous one
			// instead of stacking.
			notificationManager.notify(9999, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据手机的分辨率将dip转为px
	 * @param context
	 * @param decipx
	 * @return
	 */
	public static int convertDipOrPx(Context context, int decipx) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 with the input's sign before truncating rounds half away from zero. At
		// density 1.5, 10 dip gives 15 + 0.5 = 15.5, truncated to 15, and -3 dip gives -4.5 - 0.5
		// = -5.
		return (int) (decipx * scale + 0.5f * (decipx >= 0 ? 1 : -1));
	}
}
