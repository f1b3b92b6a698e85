/*
 * Shows a menu resource as a list inside a PopupWindow that is one third of the screen wide and
 * centered horizontally on an anchor view. The constructor inflates the layout and wires the
 * ListView to ListAdapter. setMenuItems feeds a Menu to the adapter, and show then places the
 * window below or above the anchor. Tapping a row dismisses the window and passes the item to
 * PopupMenuCallBack. Items must be set before show, because show sizes the popup from the
 * adapter's row count.
 */
package com.main.apps.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalrarel.apps.R;

public class PopupMenu {
	
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mContentView;
	private ListView mListView;
	private ListAdapter mListAdapter;
	private PopupMenuCallBack mCallBack;
	
	public static final int STYLE_POPUP_UP = 1;
	public static final int STYLE_POPUP_DOWN = 2;
	
	public PopupMenu(Context context){
		
		mContext = context;
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_menu, null);
		mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable and focusable, so that a
		// touch outside the window or the back key closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mListAdapter = new ListAdapter(mContext);
		
		mListView = (ListView) mContentView.findViewById(R.id.popup_menu_list);
		mListView.setAdapter(mListAdapter);
	}
	
	public void setCallBack(PopupMenuCallBack callback){
		
		mCallBack = callback;
	}
	
	public interface PopupMenuCallBack{
		
		boolean onMenuItemSelected(MenuItem item);
	}
	
	/**
	 * Inflates into a fresh MenuBuilder on each call, so earlier items are replaced, not merged.
	 */
	public void setMenuItems(int menuRes){
		
		Menu sMenu = new MenuBuilder(mContext);
		MenuInflater sMenuInflater = new MenuInflater(mContext);
		sMenuInflater.inflate(menuRes, sMenu);
		setMenuItems(sMenu);
	}
	
	public void setMenuItems(Menu menu){
		
		mListAdapter.setResource(menu);
	}
	
	public synchronized void show(View anchorView){

		// The height is estimated as one default row height times the item count, not measured.
		int width = mContext.getResources().getDisplayMetrics().widthPixels/3;
		mPopupWindow.setWidth(width);
		int popupMenuTotalHeight	 = (int) mContentView.getResources().getDimension(R.dimen.menu_default_height) * mListAdapter.getCount(); 
		int[] viewRect = new int[2];
		anchorView.getLocationOnScreen(viewRect);
		Rect anchorRect = new Rect(viewRect[0], viewRect[1], viewRect[0], viewRect[1] + anchorView.getHeight());
		int rootHeight = popupMenuTotalHeight;
		int screenHeight =  mContext.getResources().getDisplayMetrics().heightPixels;
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes above the anchor when it is taller than the space below, less one action
		// bar height. Example: screen 1920, anchor bottom 1700, bar 96, five rows of 80. The space
		// left is 220 - 96 = 124, which is less than 400, so the popup goes on top. With an anchor
		// top of 1600 it is placed at y = 1200; if the anchor top were under 400 it would be
		// pinned at y = 15.
		boolean onTop = rootHeight > dyBottom - mContext.getResources().getDimension(R.dimen.abs__action_bar_default_height);
		int yPos;
        if (onTop) {
            if (rootHeight > dyTop) {
                yPos = 15;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;
        }
    
        // Centers the popup on the anchor. Example: anchor x 900, anchor width 200, popup width
        // 360 gives 900 + 100 - 180 = 820.
        int x = viewRect[0]+anchorView.getWidth()/2-width/2; 
        mPopupWindow.showAtLocation(mContentView, Gravity.NO_GRAVITY, x, yPos);
	}
	
	public boolean isShowing(){
		
		return mPopupWindow == null ? false : mPopupWindow.isShowing();
	}
	
	public void setAnimationStyle (int animationStyle){
		
	}
	
	public void dismiss(){
		
		if(mPopupWindow!=null){

			mPopupWindow.dismiss();
		}
	}
	
	class ListAdapter extends BaseAdapter{

	    private Context mContext;
	    private LayoutInflater mLayoutInflater;
	    private Menu mMenu;
	    
	    public ListAdapter(Context context){ 	
	    
	   	mContext = context;
	   	mLayoutInflater = LayoutInflater.from(mContext);
	    }
		
		/**
		 * Replaces the menu and refreshes the list; a null menu shows zero rows.
		 */
		public void setResource(Menu menu){
			
			mMenu = menu;
			notifyDataSetChanged();
		}
	    
		@Override
		public int getCount() {
			
			return mMenu == null ? 0 : mMenu.size();
		}
		
		@Override
		public MenuItem getItem(int position) {

			return mMenu == null ? null : mMenu.getItem(position);
		}
		
		public long getItemId(int position) {
			
			return position;
		}	
	
		public View getView(int position, View convertView, ViewGroup parent) {
			
	        if(convertView == null){
		    	
	    	 convertView = mLayoutInflater.inflate(R.layout.layout_popupmenu_item, null);
	        }

       	    MenuItem sMenuItem = getItem(position);
       	    TextView text = (TextView)convertView.findViewById(R.id.abs__title);
            text.setText(sMenuItem.getTitle());
	        // The position is stored as a tag because recycled rows get a new position, and the
	        // click handler reads it from the tag.
	        convertView.setTag(position);
	        
            convertView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				// The window is dismissed before the callback runs, so the callback sees it
    				// already closed.
    				if(mPopupWindow != null){
    					mPopupWindow.dismiss();
    				}
    				
    				if(mCallBack != null){
		                	  int position = (Integer) v.getTag();
		                	  MenuItem sMenuItem = getItem(position);
		                	  mCallBack.onMenuItemSelected(sMenuItem);
    				}
    			}
    		});

	        return convertView;
		}
		    
	}
}
