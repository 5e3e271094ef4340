/*
 * Lets the user pick students, organized into groups, before moving on to LibraryMActivity.
 * DataTask loads the groups in the background through studentBusiness. The groups go into lvGroup,
 * and the students of the group at groupIndex go into lvStudent. Each student tap flips that
 * student's selection and rebuilds sInventorys from every group, which enables or disables llNext.
 * When the next screen returns RESULT_OK, this screen passes RESULT_OK back and closes.
 */
package com.elmetec.teacher.activity.create;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.adapter.create.GroupAdapter;
import com.elmetec.teacher.adapter.create.StudentAdapter;
import com.elmetec.teacher.bean.Group;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.StudentBusiness;
import com.elmetec.teacher.business.businessImpl.StudentBusinessImpl;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.NoneView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class LibrarySActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String NOSTUDENT = "未选择学生";
	/**
	 * Passed as the only argument to studentBusiness.getStudents when the list is loaded.
	 */
	private static final int TYPE = 2;
	private static final String TITLE = "选择学生";
	/**
	 * Index of the group whose students fill lvStudent. It starts at 0, so the first group is
	 * shown after loading, and it changes only when a different group is tapped.
	 */
	private int groupIndex;

	private ImageView ivBack;	private TextView tvTitle;
	private ProgressBar pbLoading;	private NoneView none;
	private ListView lvGroup;	private ListView lvStudent;
	private LinearLayout llNext;	private LinearLayout llBottom;

	private NetworkUtil networkUtil;	private ClientUtil clientUtil;
	private StudentBusiness studentBusiness;	private DataTask dataTask;
	private GroupAdapter groupAdapter;	private StudentAdapter studentAdapter;

	/**
	 * groups is replaced by the loaded list in onPostExecute. sInventorys is rebuilt on each
	 * student tap and holds the selected students of all groups.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();	private ArrayList<Student> sInventorys;
	private ArrayList<MusicWithBook> inventorys = new ArrayList<MusicWithBook>();
	private MyToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_librarys);
		// The order matters: widgets must exist before initialInstance attaches the adapters, and
		// both must exist before initialData starts a load that uses networkUtil, toast, pbLoading
		// and none.
		getIntentData();initialWidget();initialInstance();initialData();
	}

	@Override
	protected void getIntentData(){
		super.getIntentData();
	}

	@Override
	protected void initialWidget(){
		super.initialWidget();
		ivBack=(ImageView)findViewById(R.id.ivLeft);
		ivBack.setVisibility(View.VISIBLE);ivBack.setImageResource(R.mipmap.back);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);tvTitle.setText(TITLE);
		pbLoading=(ProgressBar)findViewById(R.id.pbLoading);
		lvGroup=(ListView)findViewById(R.id.lvGroup);
		lvGroup.setOnItemClickListener(this);
		lvStudent=(ListView)findViewById(R.id.lvStudent);
		lvStudent.setOnItemClickListener(this);
		none=new NoneView(this);none.setOnClickListener(this);
		llNext=(LinearLayout)findViewById(R.id.llNext);
		// Next starts grey and not clickable until at least one student is selected.
		llNext.setBackgroundResource(R.drawable.f_100r_d8d8d8);llNext.setClickable(false);
		toast=new MyToast(this);
		llBottom=(LinearLayout)findViewById(R.id.llBottom);
	}

	@Override
	protected void initialInstance(){
		super.initialInstance();
		groupAdapter=new GroupAdapter(this,new ArrayList<Group>());
		lvGroup.setAdapter(groupAdapter);
		studentAdapter=new StudentAdapter(this,new ArrayList<Student>());
		lvStudent.setAdapter(studentAdapter);
		studentBusiness=StudentBusinessImpl.getInstance(this);
		networkUtil= new NetworkUtil(this);
		clientUtil=new ClientUtil(context);
	}

	@Override
	protected void initialData(){
		super.initialData();
		getData();
	}

	private void getData(){
		// network type 0 means no connection
		if(networkUtil.getType()!=0){
			// A new task starts only if none exists or the last one has finished, so repeated
			// retry taps cannot run two loads at once.
			if(dataTask == null || dataTask.getStatus()== AsyncTask.Status.FINISHED){
				dataTask=new DataTask();
				dataTask.execute();
			}
		}else{
			// With no network, the spinner is hidden and the none view offers a retry, whose
			// btnNone click calls getData again.
			toast.showToast(getString(R.string.network_0));
			pbLoading.setVisibility(View.GONE);
			none.setWidget(R.mipmap.def_no_network, getString(R.string.none_wifi), getString(R.string.tryAgain));
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling means AsyncTask skips onPostExecute, so a late result does not update views
		// of a destroyed activity.
		if(dataTask !=null && dataTask.getStatus()== AsyncTask.Status.RUNNING){
			dataTask.cancel(true);dataTask =null;
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.ivLeft:
		case R.id.llPrevious:
			finish();
			break;
		case R.id.btnNone:
			getData();
			break;
		case R.id.llNext:
			if(sInventorys.size()>0){
				Intent intent=new Intent(this,LibraryMActivity.class);
				intent.putParcelableArrayListExtra("sInventorys",sInventorys);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent,1);
			}else{
				toast.showToast(NOSTUDENT);
			}
			break;
		}
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open so the selection can be changed.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.lvGroup:
			// Tapping the group that is already shown does nothing.
			if(groupIndex!=position){
				groupIndex=position;groupAdapter.setSelectIndex(groupIndex);groupAdapter.notifyDataSetChanged();
				studentAdapter.setStudents(groups.get(groupIndex).getStudents());studentAdapter.notifyDataSetChanged();
				// Scrolls the student list back to its top for the new group.
				lvStudent.setSelection(0);
			}
			break;
		case R.id.lvStudent:
			// position indexes the current group's student list, the same list given to
			// studentAdapter, so the tapped row and the toggled Student match.
			boolean isSelect=groups.get(groupIndex).getStudents().get(position).isSelect();
			groups.get(groupIndex).getStudents().get(position).setSelect(!isSelect);
			// The group list is refreshed as well, because one of its groups' students has
			// changed.
			groupAdapter.setGroups(groups);groupAdapter.notifyDataSetChanged();
			studentAdapter.setStudents(groups.get(groupIndex).getStudents());studentAdapter.notifyDataSetChanged();
			// The list is rebuilt from scratch across all groups, so picks in other groups are
			// kept. For example, two picks in group 0 and one in group 1 give three students,
			// listed in group order.
			sInventorys=new ArrayList<Student>();
			for(Group group:groups){
				for(Student student:group.getStudents()){
					if(student.isSelect())
						sInventorys.add(student);
				}
			}
			if(sInventorys.size()>0){
				llNext.setBackgroundResource(R.drawable.c_100r_bfd158);
				llNext.setClickable(true);
			}else{
				llNext.setBackgroundResource(R.drawable.f_100r_d8d8d8);
				llNext.setClickable(false);
			}
			break;
		}
	}

	private class DataTask extends AsyncTask<String,String,Map>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Shows the spinner and clears any earlier none view before loading.
			pbLoading.setVisibility(View.VISIBLE);none.setWidget(0,null,null);
		}

		@Override
		protected Map doInBackground(String...params){
			// Any exception leaves map null, which onPostExecute reports with the generic failure
			// toast.
			Map map=null;
			try{
				map=studentBusiness.getStudents(TYPE);
			}catch (Exception e){
				e.printStackTrace();
			}
			return map;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			pbLoading.setVisibility(View.GONE);
			if(map==null){
				toast.showToast(getString(R.string.fail));
			}else{
				// A non-null "status" entry means the request failed. clientUtil.getError turns it
				// into the message shown, and the lists stay as they were.
				com.elmetec.teacher.bean.Status status=(com.elmetec.teacher.bean.Status)map.get("status");
				if(status!=null){
					status=clientUtil.getError(status);
					toast.showToast(status.getMsg());
				}else{
					groups=(ArrayList<Group>)map.get("groups");
					if(groups.size()>0){
						llBottom.setVisibility(View.VISIBLE);
						lvGroup.setVisibility(View.VISIBLE);
						groupAdapter.setGroups(groups);
						groupAdapter.notifyDataSetChanged();
						lvStudent.setVisibility(View.VISIBLE);
						// Shows the students of the group at groupIndex, which is the first group
						// on the first load.
						studentAdapter.setStudents(groups.get(groupIndex).getStudents());
						studentAdapter.notifyDataSetChanged();
					}else{
						// With no groups, the bottom bar is hidden and the none view is shown with
						// no retry button text.
						llBottom.setVisibility(View.GONE);
						none.setWidget(R.mipmap.def_no_bond,getResources().getString(R.string.none_student), null);
					}
				}
			}
		}
	}
}
