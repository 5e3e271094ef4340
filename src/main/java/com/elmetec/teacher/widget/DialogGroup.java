/*
 * Dialog for picking a group from a list or creating a new one by name. The caller sets the group
 * list and the current group, then calls show(). show() inflates the layout, finds the current
 * group's position by id, and wires the views. refresh() must run only after show(), since it uses
 * the views built there. The chosen position is kept in index (-1 for none) and decides whether
 * confirm is enabled. Confirm passes that index to the listener, and create passes the typed name
 * with its spaces removed. dismiss() closes the dialog and clears the selection.
 */
package com.elmetec.teacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.teacher.R;
import com.elmetec.teacher.adapter.StuDetGroupsAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.util.SoftInputUtil;

import java.util.ArrayList;

public class DialogGroup implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;

    /**
     * setGroups swaps in the caller's list by reference, so later changes the caller makes show up
     * on the next refresh().
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private Group group;
    /**
     * Position in groups of the chosen group, or -1 when none is chosen; set in show() and
     * onItemClick, and reset to -1 in dismiss().
     */
    private int index = -1;
    private String groupName;

    private TextView ivClose;

    private ListView lvGroups;
    private StuDetGroupsAdapter groupsAdapter;

    private RelativeLayout rlGroupName;
    private EditText etName;
    private ImageView ivCreate;

    private TextView tvDefine;

    private Dialog dialog;
    private OnDialogGroupListener onDialogGroupListener;

    private SoftInputUtil softInputUtil;

    /**
     * onDefine receives the chosen position, and onCreateGroup receives the name with its spaces
     * removed. The listener must be set before the user taps confirm or create.
     */
    public interface OnDialogGroupListener {
        void onDefine(int index);

        void onCreateGroup(String name);
    }

    public DialogGroup(Activity activity) {
        this.activity = activity;
        softInputUtil = new SoftInputUtil(activity);
    }

    public EditText getEtName() {
        return etName;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setOnDialogGroupListener(OnDialogGroupListener onDialogGroupListener) {
        this.onDialogGroupListener = onDialogGroupListener;
    }

    /**
     * Rebinds the list, scrolls to the last item (with three groups, position 2), and enables
     * confirm only when the list is non-empty and index is not -1; with an empty list the list
     * view is hidden.
     */
    public void refresh() {
        groupsAdapter.setGroups(groups);
        groupsAdapter.notifyDataSetChanged();
        lvGroups.setSelection(groups.size() - 1);
        if (groups.size() > 0) {
            lvGroups.setVisibility(View.VISIBLE);
            if (index != -1) {
                tvDefine.setBackgroundResource(R.drawable.g_100r_bfd158);
                tvDefine.setClickable(true);
            } else {
                tvDefine.setBackgroundResource(R.drawable.f_100r_d8d8d8);
                tvDefine.setClickable(false);
            }
        } else {
            lvGroups.setVisibility(View.GONE);
            tvDefine.setBackgroundResource(R.drawable.f_100r_d8d8d8);
            tvDefine.setClickable(false);
        }
    }

    public void show() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_group, null);

        ivClose = (TextView) contentView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        lvGroups = (ListView) contentView.findViewById(R.id.lvGroups);
        lvGroups.setOnItemClickListener(this);
        // Matches by id, so group must be set before show(); if no id matches, index keeps its
        // earlier value, which is -1 after construction or dismiss().
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == group.getId()) {
                index = i;
                break;
            }
        }
        // The adapter gets the starting index so the current group is highlighted on first
        // display.
        groupsAdapter = new StuDetGroupsAdapter(activity, groups, index);
        lvGroups.setAdapter(groupsAdapter);

        rlGroupName = (RelativeLayout) contentView.findViewById(R.id.rlGroupName);
        etName = (EditText) contentView.findViewById(R.id.etName);
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Only gaining focus changes the border; losing focus leaves the focused border in
                // place.
                if (isFocused) {
                    rlGroupName.setBackgroundResource(R.drawable._86af49_stroke_24r);
                }
            }
        });
        etName.addTextChangedListener(this);
        ivCreate = (ImageView) contentView.findViewById(R.id.ivCreate);
        ivCreate.setOnClickListener(this);

        tvDefine = (TextView) contentView.findViewById(R.id.tvDefine);
        tvDefine.setOnClickListener(this);

        refresh();

        // Each show() builds a new Dialog and new views. Cancelling by back or an outside tap
        // closes the Dialog without going through dismiss() here, so index and the dialog field
        // keep their values.
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            index = -1;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Spaces are stripped before the length check, so "A B" becomes "AB" and input made only
        // of spaces leaves create unclickable.
        groupName = etName.getText().toString().replace(" ", "");
        if (groupName.length() > 0) {
            ivCreate.setClickable(true);
        } else {
            ivCreate.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDefine:
                // With a chosen position, confirm stays enabled and reports that position;
                // otherwise it is shown disabled and the listener is not called.
                if (index != -1) {
                    tvDefine.setBackgroundResource(R.drawable.g_100r_bfd158);
                    tvDefine.setClickable(true);
                    onDialogGroupListener.onDefine(index);
                } else {
                    tvDefine.setBackgroundResource(R.drawable.f_100r_d8d8d8);
                    tvDefine.setClickable(false);
                }
                break;
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.ivCreate:
                // Reads and strips the field the same way afterTextChanged does; the name is
                // handed on only when non-empty, after the soft keyboard is closed.
                groupName = etName.getText().toString().replace(" ", "");
                if (groupName.length() > 0) {
                    softInputUtil.close(etName);
                    onDialogGroupListener.onCreateGroup(groupName);
                } else {
                    Toast.makeText(activity, "请输入组名", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps from lvGroups change the selection: the new position enables confirm, and the
        // adapter redraws its highlight.
        switch (parent.getId()) {
            case R.id.lvGroups:
                index = position;
                tvDefine.setBackgroundResource(R.drawable.g_100r_bfd158);
                tvDefine.setClickable(true);

                groupsAdapter.setIndex(index);
                groupsAdapter.notifyDataSetChanged();

                break;
        }
    }
}
