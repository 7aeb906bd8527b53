/*
 * Shows a list of student entries, each row an editable name field that can be selected or
 * renamed, and reports every change to a registered OnDataPutListener along with the order id.
 * setData must come before the list asks for rows, and setDataName before any tap. Rows are cached
 * per position rather than recycled, so each row's holder keeps its selection and edit flags until
 * clearList. One focus flag is shared by all rows: while any name field has focus, taps and long
 * presses on every row skip the selection toggle.
 */
package com.caltatia.mmsh.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.R;

import java.util.HashMap;

public class StuedentQAdapter extends BaseAdapter {
	private JSONArray data;
	Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Set by whichever field last changed focus; while true, neither taps nor long presses toggle
	 * selection.
	 */
	private boolean nameHasFocus = false;
	OnDataPutListener listener;
	/**
	 * One inflated row per position; getView ignores the convertView it is given, so a row's
	 * holder state survives scrolling.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	String orderId;
	String names;
	/**
	 * Makes the next getView inflate fresh rows and reload names from data, so selection flags and
	 * typed names are lost.
	 */
	public void clearList(){
		lmap.clear();
	}
	public StuedentQAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * getCount reads data.size() directly, so this must be called before the list is shown;
	 * orderId is passed unchanged on every callback.
	 */
	public void setData(JSONArray data,String orderId) {
		this.data = data;
		this.orderId = orderId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final JSONObject jsonObject = data.getJSONObject(position);
		final ViewHolder holder;
		final View vi;
		// Only the first inflation fills the name from the JSON; later calls keep whatever the
		// user typed.
		if (lmap.get(position) == null) {
			 vi = LayoutInflater.from(context).inflate(R.layout.adapter_studentq, null);
			 holder = new ViewHolder();
			 vi.setTag(holder);
			 lmap.put(position, vi);
			 String name =  jsonObject.getString("name");
			holder.edit_sName = (EditText) vi.findViewById(R.id.edit_stu_name);
			holder.edit_sName.setText(name);
		}else{
			vi = lmap.get(position);
			holder = (ViewHolder) vi.getTag();
			holder.edit_sName = (EditText) vi.findViewById(R.id.edit_stu_name);
		}
		holder.view_meng = vi.findViewById(R.id.view_meng);
		final String codeId = jsonObject.getString("codeId");
		final String overplusCount =  jsonObject.getString("overplusCount");
		jsonObject.getString("useCount");
		// overplusCount must parse as an integer; a value such as "0" or "-3" grays the field and
		// shows the overlay view.
		final int count = Integer.parseInt(overplusCount);
		if (count<=0) {
			holder.edit_sName.setBackgroundResource(R.drawable.button_backgroud_gray);
			holder.view_meng.setVisibility(View.VISIBLE);
		}
		holder.view_meng.setOnClickListener(null);
		// getView runs many times for a cached row, so the old watcher is removed first to keep
		// only one per field.
		holder.edit_sName.removeTextChangedListener(holder.watcher);
		holder.edit_sName.addTextChangedListener(holder.watcher = new TextWatcher() {
			private ViewHolder holder = (ViewHolder) lmap.get(position).getTag();
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Edits are reported only after a long press has set isUpdate to "0"; each change
				// sends isCheck true, isEdit "0" and the current text.
				if ("0".equals(holder.isUpdate)) {
					listener.setData(position, true,codeId, "0",(holder.edit_sName.getText().toString()),orderId);
				}
			}
		});
		// A long press marks the row as being edited, selects it if no field has focus and it is
		// not yet selected, then gives the field focus and a cursor.
		holder.edit_sName.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final ViewHolder holder = (ViewHolder) lmap.get(position).getTag();
				holder.isUpdate = "0";
				if (!nameHasFocus) {
					if (!holder.isCheck) {
						listener.setData(position, true, codeId, "0",(holder.edit_sName.getText().toString()),orderId);
						holder.edit_sName.setBackgroundResource(R.drawable.button_backgroud_bule);
						holder.isCheck = true;
					}
				}
				holder.edit_sName.requestFocusFromTouch();
				holder.edit_sName.setFocusable(true);
				holder.edit_sName.setFocusableInTouchMode(true);
				holder.edit_sName.setCursorVisible(true);
				return true;
			}
		});
		holder.edit_sName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						ViewHolder holder = (ViewHolder) lmap.get(position).getTag();
						nameHasFocus = hasFocus;
						if (hasFocus) {
							InputMethodManager imm = (InputMethodManager) holder.edit_sName.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
		holder.edit_sName.setOnClickListener( new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				final ViewHolder holder = (ViewHolder) lmap.get(position).getTag();
				// A tap toggles selection: selecting sends codeId and name, deselecting sends
				// false with empty codeId and name; both send isEdit "1".
				if (!nameHasFocus) {
					if (!holder.isCheck) {
						holder.edit_sName.setBackgroundResource(R.drawable.button_backgroud_bule);
						listener.setData(position, true, codeId, "1",(holder.edit_sName.getText().toString()),orderId);
						holder.isCheck = true;
					}else{
						holder.edit_sName.setBackgroundResource(R.drawable.button_backgroud_blue);
						listener.setData(position, false,"", "1","",orderId); holder.isCheck = false;
					}
				}
				holder.edit_sName.setCursorVisible(false);
			}
		});
		holder.edit_sName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				ViewHolder holder = (ViewHolder) lmap.get(position).getTag();
				boolean handled = false;
				// Next, Done or Enter removes focusability, which ends editing until another long
				// press restores it; any other action returns false so default handling continues.
				if ((actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE)) {
					holder.edit_sName.setFocusable(false);
					holder.edit_sName.setFocusableInTouchMode(false);
					handled = true;
				}
				return handled;
			}
		});
		return vi;
	}

	/**
	 * 绑定数据
	 * 
	 * @param listener
	 */
	public void setDataName(OnDataPutListener listener) {
		this.listener = listener;
	}

	/**
	 * isEdit is "0" for long-press and typing callbacks and "1" for tap callbacks.
	 */
	public interface OnDataPutListener {
		/**
		 * 将数据放到本页面
		 * 
		 * @param postion
		 *            判断点击的哪个位置上
		 * @param isCheck
		 *            是否选中
		 * @param codeId
		 *            验证码id
		 * @param name 
		 *            学员姓名
		 */
		public void setData(int postion, boolean isCheck, String codeId, String isEdit,String name,String orderId);
	}

	/**
	 * Per-row state: isCheck tracks selection, isUpdate turns to "0" once a long press allows
	 * edits, and watcher is kept so it can be removed.
	 */
	class ViewHolder {
		private View view_meng;
		private EditText edit_sName;
		private boolean isCheck = false;
		private String isUpdate = "1";
		private TextWatcher watcher;
	}
}
