/*
 * Keeps three ranking fragments in one container and switches among them with a radio group.
 * setSelector hides every fragment created so far, then shows the chosen one, creating and adding
 * it under a fixed tag on first use. After recreation, onCreate uses those tags to pick up the
 * fragments the FragmentManager restored, so they are reused instead of added twice. The first
 * fragment is selected on start.
 */
package com.norbemex.wisdom.study.campaign.weike;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.norbemex.wisdom.study.R;

public class WeiKeRankDetailActivity extends FragmentActivity implements  View.OnClickListener{
	private ImageButton btnBack;	//返回按钮
	private RadioGroup bestRadioGroup;
	private Fragment popularityFragment,//人气佳作
					 organizationFragment,//组织佳作
					 incorporationFragment;//集备佳作
	/**
	 * These tags are passed to transaction.add and looked up in onCreate, so they must stay the
	 * same across recreation.
	 */
	private static final String TAG_POPULARITY = "popularity";
	private static final String TAG_ORGANIZATION = "organization";
	private static final String TAG_INCORPORATION = "incorporation";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_rank_detail_activity_layout);
		
		bestRadioGroup = (RadioGroup) findViewById(R.id.bestRadioGroup);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		bestRadioGroup.setOnCheckedChangeListener(new BestRadioCheckedListener());
		
		// After recreation the manager already holds the fragments; finding them by tag keeps
		// setSelector from adding second copies.
		if (savedInstanceState != null) {
			FragmentManager manager = getSupportFragmentManager();
			popularityFragment = manager.findFragmentByTag(TAG_POPULARITY);
			organizationFragment = manager.findFragmentByTag(TAG_ORGANIZATION);
			incorporationFragment = manager.findFragmentByTag(TAG_INCORPORATION);
		}
		
		setSelector(0);
	}
	
	public class BestRadioCheckedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Switches on the group's checked id rather than checkedId; any other id does nothing.
			switch (group.getCheckedRadioButtonId()) {
			//人气佳作
			case R.id.bestPopularityRadio:
				WeiKeRankDetailActivity.this.setSelector(0);
				break;
				//组织佳作
			case R.id.bestOrganizationRadio:
				WeiKeRankDetailActivity.this.setSelector(1);
				break;
				//集备佳作
			case R.id.bestIncorporationRadio:
				WeiKeRankDetailActivity.this.setSelector(2);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Indexes 0, 1 and 2 select the three fragments; any other index hides them all and shows
	 * none. Each call commits one transaction.
	 */
	public void setSelector(int selector){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();//开始碎片
		// Hiding first leaves at most one of the tracked fragments visible after the commit.
		hideFragment(transaction);
		//判断显示哪个碎片页面
		switch(selector){
		case 0://人气佳作
			if(popularityFragment == null){
				popularityFragment = new PopularityFragment();
				transaction.add(R.id.fragmentChoice, popularityFragment, TAG_POPULARITY);
			}else {
			    transaction.show(popularityFragment);
			}
			break;
		case 1://组织佳作
			if(organizationFragment == null){
				organizationFragment = new OrganizationFragment();
				transaction.add(R.id.fragmentChoice, organizationFragment, TAG_ORGANIZATION);
			}else {
			    transaction.show(organizationFragment);
			}
			break;
		case 2://集备佳作
			if(incorporationFragment == null){
				incorporationFragment = new IncorporationFragment();
				transaction.add(R.id.fragmentChoice, incorporationFragment, TAG_INCORPORATION);
			}else {
			    transaction.show(incorporationFragment);
			}
			break;
		}
		transaction.commit();
	}
	//隐藏碎片页面
	private void hideFragment(FragmentTransaction transaction) {
		// Only fragments already created are hidden; null fields are skipped.
		if (popularityFragment != null){
			transaction.hide(popularityFragment);
		}
		if (organizationFragment != null){
			transaction.hide(organizationFragment);
		}
		if (incorporationFragment != null){
			transaction.hide(incorporationFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.btnBack:
			 this.finish();
			 break;	
		}
		
	}
}
