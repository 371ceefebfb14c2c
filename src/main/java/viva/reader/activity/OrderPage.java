/*
 * Shows the user's subscribed items (OrderItem) held by an OrderHelper, with an edit (delete) mode
 * and two sort orders. The constructor inflates the layout and wires the item, edit and sort
 * clicks. doResume and onRestart ask OrderHelper.getOrderMaga for data, and
 * invalidateLayout(updatecount) rebinds the list, updates the counter and re-sorts by whichever
 * sort button is selected. Each sort builds a new OrderAdapter and carries over the previous
 * adapter's delete flag. While delete mode is on, both sort buttons are disabled and sort clicks
 * are ignored.
 */
package viva.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import viva.reader.SplashActivity;
import viva.reader.adapter.OrderAdapter;
import viva.reader.common.CommonUtils;
import viva.reader.meta.BrandInfo;
import viva.reader.meta.JsonBean;
import viva.reader.meta.OrderItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.ItemClickToCheckUpdateListener;
import viva.reader.system.OrderHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.vme.LifeCycleChangedObserver;
import viva.util.Log;

import solnorix.reader.R;

public class OrderPage implements View.OnClickListener,LifeCycleChangedObserver{
    private static final String TAG = OrderPage.class.getSimpleName();
    private Context mContext;

    private RelativeLayout layoutView;

    private Button orderEidt;
    public ListView listView;
    
    public Button sortByUpdateTime;
    public Button sortByOrderTime;
    public TextView orderCounter;
    
    public TextView subtitle;
    public OrderAdapter orderAdapter;
    public List<OrderItem> orderList;
    
    private int longClickPosition;
    private String pid;
    private OrderItem selectedFavorite = null;
    
    private static final int ID_DELETE_CONFIRM_DLG = 100;
    private static final int ID_INTO_CONFIRM_DLG = 101;

    private RelativeLayout progressView;
  
    /**
     * When true, onDestroy launches SplashActivity before clearing references.
     */
    private boolean fromODP = false;
    
    private OrderHelper orderHelper;
    
    /**
     * Non-null only when the context is a HomeFragmentActivity; every onUpdate call checks for
     * null first.
     */
    private ItemClickToCheckUpdateListener listener;
    
    /**
     * initScreen runs before orderHelper exists. This works because orderHelper is only read
     * later, inside click handlers and refresh methods.
     */
    public OrderPage(Context context,boolean flag) {
	fromODP = flag;
	mContext = context;
	if(context instanceof HomeFragmentActivity){
	    listener = (ItemClickToCheckUpdateListener) context;
	}
	initScreen();
	if(orderHelper==null){
	    orderHelper = new OrderHelper(mContext);
	}
    }

    private void initScreen() {
	Log.d(TAG, "OrderPage initScreen");
	layoutView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
		R.layout.order, null);
	orderCounter = (TextView) layoutView.findViewById(R.id.order_counter_text);
	progressView = (RelativeLayout) layoutView
		.findViewById(R.id.order_progress);

	// The counter starts at 0 items and 0 updates until invalidateLayout supplies real values.
	setOrderCounterText(0, 0);
	
	orderEidt = (Button) layoutView.findViewById(R.id.order_layout_edit);
	orderEidt.setOnClickListener(this);
		
	listView = (ListView) layoutView.findViewById(android.R.id.list);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// Without a network, the tap only shows a toast and the item's update flag stays
		// unchanged.
		if(YoucanClient.networkAble(mContext)){
		    OrderItem orderItem = (OrderItem) parent
		    .getItemAtPosition(position);
		    
		    if (orderItem != null) {
			
			
			BrandInfo brand = new BrandInfo();
			brand.brandId = orderItem.brandId;
			brand.caption = orderItem.brandName;
			brand.magCount = 1;
			
			// The count drops only when it is above zero and the item is flagged "1". Because the
			// flag is then set to "0", tapping the same item again leaves the count alone; for
			// example, 3 stays 2 on the second tap.
			if (orderHelper.updateCount > 0&&"1".equals(orderItem.updated))
				orderHelper.updateCount--;
			orderItem.updated = "0";
			orderAdapter.notifyDataSetChanged();
			setOrderCounterText(orderAdapter.getCount(),
				orderHelper.updateCount);
			CoverActivity.invoke(mContext,brand, "order", orderItem.brandName, true);
			// isFromItemClick lets receivers tell this update apart from other order-UI
			// broadcasts.
			mContext.sendBroadcast(new Intent().setAction("VIVA.READER.ACTION_UPDATE_ORDER_UI").putExtra(OrderHelper.KEY_ORDER_UPDATE_COUNT, orderHelper.updateCount).putExtra("isFromItemClick", true));
			
			if(listener!=null){
			    listener.onUpdate();
			}
			
		    }
		}else{
		    Toast.makeText(mContext, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
		}
	    }
	});

	sortByUpdateTime = (Button)layoutView.findViewById(R.id.order_sort_by_updatetime);
	sortByOrderTime = (Button)layoutView.findViewById(R.id.order_layout_sort_by_ordertime);
	
	sortByOrderTime.setOnClickListener(this);
	sortByUpdateTime.setOnClickListener(this);
	// Update-time order is the default selection.
	sortByUpdateTime.setSelected(true);
    }
    
    /**
     * Only true changes the selection, to order-time; false leaves both buttons as they are.
     */
    public void setButtonSelection(boolean b){
	if(b == true){
	    sortByOrderTime.setSelected(true);
	    sortByUpdateTime.setSelected(false);
	}
    }
    
    /**
     * An empty list shows the no-order clue, disables edit and leaves delete mode. A non-empty
     * list re-enables edit. The adapter built here is then replaced again by the chosen sort
     * method, and notifyDataSetChanged at the end acts on that newer adapter.
     */
    public void  invalidateLayout(int updatecount) {
	Log.d(getClass().getSimpleName(),"size============" + (orderHelper==null) + "size==dddd===" +(orderHelper != null && orderHelper.getOrderItems().isEmpty()));
	progressView.setVisibility(View.GONE);

	if (orderHelper != null) {
	    if (orderHelper.getOrderItems().isEmpty()) {
		CommonUtils.setEmptyClue(listView, R.string.noorder_tip);
		orderEidt.setEnabled(false);
		orderEidt.setSelected(false);
		sortByOrderTime.setEnabled(true);
		sortByUpdateTime.setEnabled(true);
		if(!(orderAdapter==null)){
		    if(orderAdapter.isDeleteAble())
		    orderAdapter.setDeleteAble(false);
		}
	    } else {
		    	orderEidt.setEnabled(true);
			}

	    orderList = orderHelper.getOrderItems();
	    // The delete flag is carried from the old adapter; with no previous adapter, it starts
	    // off.
	    orderAdapter = new OrderAdapter(mContext, orderList,
                        orderAdapter != null ? orderAdapter.isDeleteAble()
                                : false, orderHelper);
                listView.setAdapter(orderAdapter);
		
		setOrderCounterText(orderList.size(), updatecount);
		if(sortByOrderTime.isSelected()){
		    Log.d(getClass().getSimpleName(), "00000000000000000000000000sortByorderTime");
		  sortByOrderTime();
		}else{
		  sortByUpdateTime();
		    Log.d(getClass().getSimpleName(), "00000000000000000000000000sortByUpdateTime");
		}
		
		orderAdapter.notifyDataSetChanged();
	}
    }

    public View getLayout() {
	return layoutView;
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.order_layout_edit:
	    //如果是编辑点击事件，如果列表允许删除（编辑结束点击）或者可以添加数据（可以触发编辑点击）则有效。
	    if( orderAdapter!=null && orderAdapter.getCount()<=0 &&!orderAdapter.isDeleteAble()){
	    }else{
		//允许删除和不允许删除下面的排序方式按钮相互转换，编辑按钮背景图修改
		if (orderAdapter!=null && !orderAdapter.isDeleteAble()) {
		    // Entering delete mode disables sorting; leaving it restores both sort buttons.
		    orderAdapter.setDeleteAble(true);
		    sortByOrderTime.setEnabled(false);
		    sortByUpdateTime.setEnabled(false);
		    orderEidt.setSelected(true);
		    orderAdapter.notifyDataSetChanged();
		} else if (orderAdapter!=null && orderAdapter.isDeleteAble()) {
		    orderAdapter.setDeleteAble(false);
		    sortByOrderTime.setEnabled(true);
		    sortByUpdateTime.setEnabled(true);
		    orderEidt.setSelected(false);
		    orderAdapter.notifyDataSetChanged();
		}
	    }
	   
	    return;
	case R.id.order_sort_by_updatetime:
	    //取消编辑按钮之前不能进行排序方式切换
	    if((orderAdapter!=null && orderAdapter.isDeleteAble())||sortByUpdateTime.isSelected()){
		return;
	    }else{
		sortByOrderTime.setSelected(false);
		sortByUpdateTime.setSelected(true);
		sortByUpdateTime();
	JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01090001",null,"0109","0109");
	JsonUtil.JsonToString(jb, mContext);
	    }
	   
	    return;
	case R.id.order_layout_sort_by_ordertime:
	    if((orderAdapter!=null && orderAdapter.isDeleteAble())||sortByOrderTime.isSelected()){
		return;
	    }else{
		sortByOrderTime.setSelected(true);
		sortByUpdateTime.setSelected(false);
		sortByOrderTime();
		JsonBean jbtime = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01090002",null,"0109","0109");
		JsonUtil.JsonToString(jbtime, mContext);
	  }
	   
	    return;

	default:
	    return;
	}
    }

    /**
     * Refetches while keeping the current delete flag, creating the helper first if it is missing.
     * Without a network it only shows a toast.
     */
    public void onRestart() {
	if (YoucanClient.networkAble(mContext)) {
	    if(orderHelper==null){
		if(mContext!=null){
		    orderHelper = new OrderHelper(mContext);
		}else{
		    orderHelper = new OrderHelper(mContext);
		}
		   
	    }
	    if (orderAdapter != null) {
		orderHelper.getOrderMaga(orderAdapter.isDeleteAble());
	    }else{
		orderHelper.getOrderMaga(false);
	    }
	}else{
	    	Toast.makeText(mContext, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
	}
    }
    
    /**
     * Shows progress and refetches with delete mode off, also clearing the current adapter's
     * delete flag and re-enabling sorting. Without a network it hides progress. The edit button is
     * deselected in both cases.
     */
    public void doResume() {
	if (YoucanClient.networkAble(mContext)) {
	    progressView.setVisibility(View.VISIBLE);
	    if(orderHelper!=null){
		orderHelper.getOrderMaga(false);
	    }
	    if (orderAdapter != null) {
		orderAdapter.setDeleteAble(false);
		sortByOrderTime.setEnabled(true);
		sortByUpdateTime.setEnabled(true);
	    }
	}else{
	    progressView.setVisibility(View.GONE);
	    Toast.makeText(mContext, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
	}
	orderEidt.setSelected(false);
    }
    /**
     * Sorts the list returned by getOrderItems in place, then binds a fresh adapter over it.
     */
    public void sortByUpdateTime(){
	if(orderHelper!=null){
	    Log.d("------------","byOrderItem");
	    orderList = orderHelper.getOrderItems();
	    Collections.sort(orderList,new UpdateTimeComparetor());
	    orderAdapter = new OrderAdapter(mContext, orderList,
		    orderAdapter != null ? orderAdapter.isDeleteAble()
			    : false, orderHelper);
	    listView.setAdapter(orderAdapter);
	    orderAdapter.notifyDataSetChanged();
	}
    }
    public void sortByOrderTime(){
	if(orderHelper!=null){
	    Log.d("------------","UpdateTime");
	    orderList = orderHelper.getOrderItems();
	    Collections.sort(orderList,new SoftComparetor());
	    orderAdapter = new OrderAdapter(mContext, orderList,
		    orderAdapter != null ? orderAdapter.isDeleteAble()
			    : false, orderHelper);
	    listView.setAdapter(orderAdapter);
	    orderAdapter.notifyDataSetChanged();
	}
    }

    

    /**
     * Only ID_DELETE_CONFIRM_DLG produces a dialog; any other id returns null. Confirming calls
     * orderMaga with the selected brand and 1, and does nothing while selectedFavorite is null.
     */
    public Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	
	Log.d("run to here", "run to here");
	
	switch (id) {
	case ID_DELETE_CONFIRM_DLG:
	    AlertDialog.Builder ad = new AlertDialog.Builder(
		    mContext);
	    ad.setIcon(R.drawable.viva);
	    ad.setTitle(mContext.getString(R.string.tip_system_tip));
	    ad.setMessage(mContext.getString(R.string.msg_confirm_delete));
	    ad.setPositiveButton(R.string.common_button_confirm,
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    if (selectedFavorite != null) {
				orderHelper.orderMaga(
					selectedFavorite.brandId,
					1);
			    }
			}
		    });

	    ad.setNegativeButton(R.string.common_button_cancel, null);
	    dialog = ad.create();
	    break;

	default:
	    break;
	}

	return dialog;
    }

    /**
     * Fills the order_ui_tip_string format with the item count first and the update count second.
     */
    public void setOrderCounterText(int size, int updateCount) {
	orderCounter.setText(String.format(mContext
		.getString(R.string.order_ui_tip_string), String
		.valueOf(size), String.valueOf(updateCount)));
    }

    /**
     * After an optional launch of SplashActivity, drops the list view, helper and adapter
     * references.
     */
    public void onDestroy() {
	if(fromODP){
	Intent intent = new Intent();
	intent.setClass(mContext, SplashActivity.class);
	mContext.startActivity(intent);
	}
	
	listView = null;

	orderHelper = null;
	listView = null;
	orderAdapter = null;
    }
    
    /**
     * Sorts newest first by orderDate under a Chinese-locale Collator. A collator result below 0
     * returns 1, so "b" sorts before "a". Null or empty dates become "", which compares lowest and
     * therefore sorts last.
     */
    private class SoftComparetor implements Comparator{
	public int compare(Object obj1,Object obj2){
	    OrderItem tmp1 = (OrderItem)obj1;
	    OrderItem tmp2 = (OrderItem)obj2;
	    Collator collator = Collator.getInstance(Locale.CHINA);
	    return collator.compare(TextUtils.isEmpty(tmp1.orderDate) ? "" : tmp1.orderDate,TextUtils.isEmpty(tmp2.orderDate) ? "" : tmp2.orderDate) < 0 ? 1 : collator.compare(TextUtils.isEmpty(tmp1.orderDate) ? "" : tmp1.orderDate,TextUtils.isEmpty(tmp2.orderDate) ? "" : tmp2.orderDate) > 0 ? -1:0;
	}
    }
    
    /**
     * Same descending order, applied to date. Only null is mapped to "", so empty and null dates
     * both sort last.
     */
    private class UpdateTimeComparetor implements Comparator{
	public int compare(Object obj1,Object obj2){
	    OrderItem tmp1 = (OrderItem)obj1;
	    OrderItem tmp2 = (OrderItem)obj2;
	    Collator collator = Collator.getInstance(Locale.CHINA);
	    return collator.compare(tmp1.date == null ? "" : tmp1.date,tmp2.date == null ? "" : tmp2.date) > 0 ? -1 : collator.compare(tmp1.date == null ? "" : tmp1.date, tmp2.date == null ? "" : tmp2.date) < 0 ?1 : 0;
	}
    }

    @Override
    public void onPause() {
	
	
    }

    @Override
    public void onResume() {
	// Each resume shows progress, refetches and leaves delete mode through doResume.
	doResume();
	
    }
    
    public interface onTabClickListener{
	void onTabClick(boolean isUpdate);
    }
}
