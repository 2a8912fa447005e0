/*
 * Lists the specification groups passed in by the caller and returns the user's choice. Each entry
 * of the "specificationValues" extra is one group. Tapping a row returns the products id of that
 * group's first Specification under "productsId" with RESULT_OK and closes the screen. A missing
 * or empty list shows a toast and the tv_no_spe label instead.
 */
package com.minelin.cfb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorbebex.cy.bean.entity.Specification;

import com.minelin.cfb.R;
import com.minelin.cfb.adapter.SpecificationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpecificationListActivity extends BaseFlingRightActivity {
	public static final String tag = AddressListActivity.class.getSimpleName();

	private SpecificationListAdapter lv_adapter; // 列表数据适配器
	private ListView lv_listview; // 规格列表显示
	private TextView tv_no_spe;
	private AddressListActivity.AddressBroadcastReceiver receiver = null;
	cn.dorbebex.cy.bean.entity.Specification sf;
	private List<List<cn.dorbebex.cy.bean.entity.Specification>> sfv;
	private String specificationproductsId;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specification_list);
		getSupportActionBar().setTitle("选择规格");
		init();
		sfv = new ArrayList<List<cn.dorbebex.cy.bean.entity.Specification>>();
		// The ArrayList built above is replaced by the extra, which may be null; the size check
		// below covers that.
		sfv = (List<List<cn.dorbebex.cy.bean.entity.Specification>>) getIntent().getSerializableExtra("specificationValues");
		if (sfv != null && sfv.size() > 0) {
			lv_adapter = new SpecificationListAdapter(this, sfv);
			lv_listview.setAdapter(lv_adapter);
		} else {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			tv_no_spe.setVisibility(View.VISIBLE);
		}

	}
	
	private void init(){
		lv_listview = (ListView) findViewById(R.id.spe_list);
		tv_no_spe=(TextView) findViewById(R.id.tv_no_spe);
		// The listener reads sfv at click time, using the row position as the index into it and
		// only element 0 of the chosen group.
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    
			    Intent it = new Intent();
			    Bundle bundle = new Bundle();
			    //所选规格对应的商品id
			    String products = sfv.get(position).get(0).getProducts();
				bundle.putString("productsId", products);
				it.putExtras(bundle);
			    SpecificationListActivity.this.setResult(Activity.RESULT_OK, it);
			    SpecificationListActivity.this.finish();
		
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
