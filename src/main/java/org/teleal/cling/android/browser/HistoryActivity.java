/*
 * Shows the device's Wi‑Fi transfer history as a two-group expandable list: group 0 holds received
 * records (database type 1) and group 1 holds sent records (database type 2). An empty group is
 * given a single null entry, which the adapter draws as a "no data" row. Tapping a row opens its
 * file. The row's triangle sets currentRecord and shows a popup whose save, share and delete
 * actions read that record. Save starts an activity for a result, and its returned path becomes
 * the upload destination. Delete and clear rebuild the lists through initializeData and then
 * refresh the adapter.
 */
package org.teleal.cling.android.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.activity.upload.UploadFile;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.gallery.exploer.TouchImageActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.HistoryRecord;

public class HistoryActivity extends SherlockExpandableListActivity implements View.OnClickListener
{
	/**
	 * Reads the group and child fields on every call, so replacing those lists in initializeData
	 * is enough for notifyDataSetChanged to show new data.
	 */
	HistoryRecordAdapter adapter;
	Button btnBack;
	Button btnClear;
	/**
	 * Same list object as child.get(0); may hold a single null placeholder when there are no
	 * received records.
	 */
	ArrayList<HistoryRecord> receiveList;
	ArrayList<HistoryRecord> sendList;
	/**
	 * Both flags start true to match the two expandGroup calls in onCreate, and the group
	 * listeners keep them in step afterwards.
	 */
	private boolean isReceiveExpanded = true;
	private boolean isSendExpanded = true;
	/**
	 * Child indexes derived in onScroll and compared in showItemOption to decide whether a popup
	 * should open above its row.
	 */
	private int sendLastPosition;
	private int receiveLastPosition;
	private int totalItemCount;

	private LayoutInflater inflater;
	PopupWindow mPopupSend;
	PopupWindow mPopupReceive;
	/**
	 * Set by showItemOption before a popup is shown; every popup action, the delete dialog and the
	 * upload read it.
	 */
	HistoryRecord currentRecord;
	/**
	 * Holds the type values 0 and 1, which getGroupView also uses as indexes into typeList.
	 */
	List<Integer> group;
	List<List<HistoryRecord>> child;
	private String[] typeList;
	/**
	 * True when the tapped row sits near the bottom of a full screen, so the popup is drawn upward
	 * instead of below the anchor.
	 */
	private boolean isLastItem;
	/**
	 * Request code for the destination picker; onActivityResult accepts only results carrying this
	 * code.
	 */
	private int REQUEST_CODE = 0;

	/**
	 * Starts from the application-wide current path and is replaced, and written back, when the
	 * picker returns a path.
	 */
	private String mDesPath = VDiskApplication.getInstance().getCurrentPath();
	private ImageLoader imageLoader;
	private final static String TAG = "HistoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate so the views created afterwards pick it up.
		Utils.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_transfer_history);
		setTitle(R.string.wifi_transfer_history);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Registered with the application here and removed again in onDestroy.
		VDiskApplication.getInstance().addActivity(this);
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		btnClear = (Button) findViewById(R.id.clear_records);
		btnClear.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				Utils.getResIdFromAttribute(this, R.attr.picture_icon));
		imageLoader = new ImageLoader(drawable.getBitmap(), this);

		// Must run before the adapter is created, because the adapter indexes group, child and
		// typeList.
		initializeData();
		adapter = new HistoryRecordAdapter();
		getExpandableListView().setAdapter(adapter);
		// A transparent cache color hint keeps the background visible while the list scrolls.
		getExpandableListView().setCacheColorHint(Color.TRANSPARENT);
		// The default indicator is removed because each group view draws its own up/down arrow.
		getExpandableListView().setGroupIndicator(null);
		getExpandableListView().expandGroup(0);
		getExpandableListView().expandGroup(1);
		// Both branches skip a null record, so the placeholder "no data" row opens nothing.
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id)
			{
				Logger.d("History", "groupPosition=" + groupPosition + ";childPosition="
						+ childPosition);
				if (groupPosition == 0)
				{
					HistoryRecord record = receiveList.get(childPosition);
					if (record != null)
						openFile(new File(receiveList.get(childPosition).filePath), 1);
				} else
				{
					HistoryRecord record = sendList.get(childPosition);
					if (record != null)
						openFile(new File(sendList.get(childPosition).filePath), 2);
				}
				return false;
			}
		});

		getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{

			@Override
			public void onGroupExpand(int groupPosition)
			{
				if (groupPosition == 0)
				{
					isReceiveExpanded = true;
				} else
				{
					isSendExpanded = true;
				}

			}
		});

		getExpandableListView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{

			@Override
			public void onGroupCollapse(int groupPosition)
			{
				if (groupPosition == 0)
				{
					isReceiveExpanded = false;
				} else
				{
					isSendExpanded = false;
				}

			}
		});

		getExpandableListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

				Logger.d("History", "scrollState--->" + scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				Logger.d("History", "firstVisibleItem--->" + firstVisibleItem + ";visibleItemCount-->"
						+ visibleItemCount + ";totalItemCount-->" + totalItemCount);
				// Flat index just past the last visible row, counting group headers as rows.
				int lastItemPosition = firstVisibleItem + visibleItemCount;
				if (isReceiveExpanded)
				{
					// Removes the two group headers and every received row. Example: first=0,
					// visible=8, with three received rows gives 8-3-2=3, and showItemOption then
					// treats sent child 2 (flat row 7) as the last visible one.
					sendLastPosition = lastItemPosition - receiveList.size() - 2;
				} else
				{
					sendLastPosition = lastItemPosition - 2;
				}
				if(isSendExpanded)
				{
					receiveLastPosition = lastItemPosition - 1;
				} else
				{
					receiveLastPosition = lastItemPosition - 2;
				}
				Logger.d("History", "sendLastPosition-->" + sendLastPosition);
				// Stored so showItemOption can check whether the list fills at least most of a
				// screen.
				HistoryActivity.this.totalItemCount = totalItemCount;

			}
		});

	}

	private void showItemOption(View mOption, int groupPosition, int childPosition)
	{
		if (groupPosition == 0)
		{
			currentRecord = receiveList.get(childPosition);
			// Marks the row as last only if it matches the scroll-derived position and the list
			// holds at least four rows fewer than a screen fits. Example: with a 1920px screen and
			// an 80px anchor, 24 rows fit, so totalItemCount must be at least 20.
			if ((childPosition  == receiveLastPosition - 1 && totalItemCount >= getItemCount(mOption) - 4))
			{
				isLastItem = true;
			} else
			{
				isLastItem = false;
			}
			showReceiveOption(mOption);
		} else
		{
			currentRecord = sendList.get(childPosition);
			if ((childPosition  == sendLastPosition - 1 && totalItemCount >= getItemCount(mOption) - 4))
			{
				isLastItem = true;
			} else
			{
				isLastItem = false;
			}
			showSendOption(mOption);
		}
	}

	/**
	 * Builds the sent-item popup on first use and reuses it after that. The sent popup hides the
	 * delete row, while the received popup shows it.
	 */
	private void showSendOption(View mOption)
	{
		if (mPopupSend == null)
		{
			View view = getLayoutInflater().inflate(R.layout.wifi_history_item_popup,
					null, true);
			view.findViewById(R.id.ll_save_to_vdisk).setOnClickListener(this);
			view.findViewById(R.id.ll_share).setOnClickListener(this);
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
			llDelete.setOnClickListener(this);
			llDelete.setVisibility(View.GONE);
			view.setFocusableInTouchMode(true);
			mPopupSend = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					Utils.dip2px(HistoryActivity.this, 59.0f), true);
			mPopupSend.setOutsideTouchable(true);
			// PopupWindow needs a background drawable for outside touches to reach it and dismiss
			// it.
			mPopupSend.setBackgroundDrawable(new BitmapDrawable());
			mPopupSend.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						mPopupSend.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		if (isLastItem)
		{
			// Opens upward by two and a half anchor heights. Example: a 40px anchor gives a y
			// offset of -100.
			mPopupSend.showAsDropDown(mOption, 0, (int) (-(mOption.getHeight() * 2.5)));

		} else
		{
			mPopupSend.showAsDropDown(mOption, 0, 0);
		}
	}

	/**
	 * Same construction as showSendOption, but for received rows, and with the delete row visible.
	 */
	private void showReceiveOption(View mOption)
	{
		if (mPopupReceive == null)
		{
			View view = getLayoutInflater().inflate(R.layout.wifi_history_item_popup,
					null, true);
			view.findViewById(R.id.ll_save_to_vdisk).setOnClickListener(this);
			view.findViewById(R.id.ll_share).setOnClickListener(this);
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
			llDelete.setOnClickListener(this);
			llDelete.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			mPopupReceive = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					Utils.dip2px(HistoryActivity.this, 59.0f), true);
			mPopupReceive.setOutsideTouchable(true);
			mPopupReceive.setBackgroundDrawable(new BitmapDrawable());
			mPopupReceive.setTouchInterceptor(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						mPopupReceive.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		if(isLastItem)
		{
			mPopupReceive.showAsDropDown(mOption, 0, (int) (-(mOption.getHeight() * 2.5)));
		}else{
			mPopupReceive.showAsDropDown(mOption, 0, 0);
		}
	}

	/**
	 * Replaces group and child with new lists and reloads both record lists from the database,
	 * which also resets receiveList and sendList.
	 */
	private void initializeData()
	{
		group = new ArrayList<Integer>();
		child = new ArrayList<List<HistoryRecord>>();
		addInfo(0, getReceiveList());
		addInfo(1, getSendList());
		typeList = new String[]
		{ getResources().getString(R.string.wifi_transfer_history_receive),
				getResources().getString(R.string.wifi_transfer_history_send) };

	}

	private List<HistoryRecord> getReceiveList()
	{

		ArrayList<HistoryRecord> list = VDiskDB.getInstance(this).getWiFiHistoryRecords(this, 1);
		// Adds a null placeholder so the group always has one child, which is drawn as the "no
		// data" row.
		if (list.size() == 0)
			list.add(null);
		receiveList = list;

		return list;
	}

	private List<HistoryRecord> getSendList()
	{

		ArrayList<HistoryRecord> list = VDiskDB.getInstance(this).getWiFiHistoryRecords(this, 2);
		if (list.size() == 0)
			list.add(null);

		sendList = list;
		return list;
	}

	private void addInfo(int group, List<HistoryRecord> list)
	{
		this.group.add(group);
		child.add(list);
	}

	class HistoryRecordAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns the null placeholder for an empty group, so callers must check for null.
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			Logger.d("History", "getChildView-->");
			// Inflates and caches view lookups only for a new row; a recycled convertView already
			// carries its ViewHolder tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.wifi_transfer_history_child_item, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.triangle = (ImageView) convertView.findViewById(R.id.iv_item_triangle);
				holder.name = (TextView) convertView.findViewById(R.id.fileName);
				holder.size = (TextView) convertView.findViewById(R.id.fileSize);
				holder.time = (TextView) convertView.findViewById(R.id.lastModifyTime);
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_child_item);
				holder.noData = (TextView) convertView.findViewById(R.id.tv_child_nodata);

				convertView.setTag(holder);
			}

			List<HistoryRecord> list = child.get(groupPosition);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			HistoryRecord record = list.get(childPosition);
			if (record != null)
			{
				holder.name.setText(record.fileName());
				holder.size.setText(record.formatSize());
				holder.time.setText(record.formatTime());
				if (TypeUtils.isImageFile(record.fileName()))
				{
					holder.icon.setImageResource(record.fileIcon(HistoryActivity.this));
					imageLoader.download(record.filePath, holder.icon);

				} else
				{
					holder.icon.setImageResource(record.fileIcon(HistoryActivity.this));
				}
				// Reattached on each bind, because a recycled view would otherwise keep the
				// listener for its earlier positions.
				holder.triangle.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						showItemOption(v, groupPosition, childPosition);

					}
				});
				// Both branches set both visibilities, because a recycled row may last have shown
				// the other state.
				holder.rlItem.setVisibility(View.VISIBLE);
				holder.noData.setVisibility(View.GONE);

			} else
			{
				holder.rlItem.setVisibility(View.GONE);
				holder.noData.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public int getGroupCount()
		{
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			Logger.d("History", "getGroupView-->");
			int type = group.get(groupPosition);
			// Ignores convertView and inflates a new header each time, so the arrow always matches
			// isExpanded.
			return makeGroupView(type, isExpanded);
		}

		public View makeGroupView(int type, boolean isExpanded)
		{
			View groupView = inflater.inflate(R.layout.wifi_transfer_history_group_item, null);
			TextView tvType = (TextView) groupView.findViewById(R.id.tv_group_text);
			ImageView ivIcon = (ImageView) groupView.findViewById(R.id.iv_group_icon);
			ImageView ivArrow = (ImageView) groupView.findViewById(R.id.iv_group_arrow);
			tvType.setText(typeList[type]);
			if (type == 0)
			{
				ivIcon.setImageResource(Utils.getResIdFromAttribute(HistoryActivity.this,
						R.attr.wifi_history_receive));
			} else
			{
				ivIcon.setImageResource(Utils.getResIdFromAttribute(HistoryActivity.this,
						R.attr.wifi_histroy_send));
			}

			if (isExpanded)
			{
				ivArrow.setImageResource(R.drawable.wifi_history_arrow_up);
			} else
			{
				ivArrow.setImageResource(R.drawable.wifi_history_arrow_down);
			}
			return groupView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	private static final class ViewHolder
	{
		public ImageView icon;
		public ImageView triangle;
		public TextView name;
		public TextView time;
		public TextView size;
		public RelativeLayout rlItem;
		public TextView noData;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.wifi_history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_wifi_history_clear:
			showClearRecordDialog();
			break;

		}
		// Handled items still pass through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// Every popup action first dismisses whichever popup is showing, because only one of the
		// two is open at a time.
		case R.id.ll_delete:
		{
			Logger.d("History", "ll_delete");
			if (mPopupSend != null && mPopupSend.isShowing())
			{
				mPopupSend.dismiss();
			}
			if (mPopupReceive != null && mPopupReceive.isShowing())
			{
				mPopupReceive.dismiss();
			}
			showDeleteFileDialog();
		}
			break;
		case R.id.ll_save_to_vdisk:
		{
			Logger.d("History", "ll_save_to_vdisk" + currentRecord.filePath);
			Intent it = new Intent(HistoryActivity.this, VDiskDirActivity.class);
			// The upload itself starts in onActivityResult, once a destination path comes back.
			startActivityForResult(it, REQUEST_CODE);
			if (mPopupSend != null && mPopupSend.isShowing())
			{
				mPopupSend.dismiss();
			}
			if (mPopupReceive != null && mPopupReceive.isShowing())
			{
				mPopupReceive.dismiss();
			}
		}
			break;
		case R.id.ll_share:
		{
			Logger.d("History", "ll_share");
			if (mPopupSend != null && mPopupSend.isShowing())
			{
				mPopupSend.dismiss();
			}
			if (mPopupReceive != null && mPopupReceive.isShowing())
			{
				mPopupReceive.dismiss();
			}
			try
			{
				Intent it = new Intent(Intent.ACTION_SEND);
				it.addCategory(Intent.CATEGORY_DEFAULT);
				// Shares the file as a stream of the record's MIME type; if no app can receive it,
				// a toast is shown.
				it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentRecord.filePath)));
				it.setType(currentRecord.fileType(this));
				startActivity(it);
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
				Utils.showToast(this, R.string.share_app_not_found, Toast.LENGTH_SHORT);
			}
		}
			break;
		default:
			break;
		}
	}

	private void showClearRecordDialog()
	{
		DialogUtils.showNormalDialog(HistoryActivity.this, R.string.wifi_transfer_history_clear, null,
				new DialogUtils.OnPositiveClickListenerInterface()
				{
					@Override
					public void onClick()
					{
						// Removes every Wi‑Fi history record, then rebuilds both groups, which
						// leaves placeholder rows.
						VDiskDB.getInstance(HistoryActivity.this).clearWiFiHistoryRecord();
						initializeData();
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void showDeleteFileDialog()
	{
		DialogUtils.showNormalDialog(HistoryActivity.this, R.string.wifi_transfer_history_delete_info,
				null, new DialogUtils.OnPositiveClickListenerInterface()
				{
					@Override
					public void onClick()
					{
						// Removes the database record by file path and then deletes the file on
						// disk before reloading the lists.
						VDiskDB.getInstance(HistoryActivity.this).deleteWiFiHistoryRecord(
								currentRecord.filePath);
						File file = new File(currentRecord.filePath);
						file.delete();
						initializeData();
						adapter.notifyDataSetChanged();
					}
				});

	}

	private void uploadHistoryRecord()
	{
		final ArrayList<UploadFile> uploadList = new ArrayList<UploadFile>();

		// Queues currentRecord's file for upload to mDesPath, tagged "wifi-transfer".
		UploadFile uploadFile = new UploadFile(currentRecord.fileName(), currentRecord.filePath,
				mDesPath, "wifi-transfer");
		uploadList.add(uploadFile);
		// When this check is true, the upload waits for the user to confirm a dialog and is then
		// made with the flag set to true; otherwise it starts at once with false.
		if (Utils.isOnlyWifiButNoWifi(HistoryActivity.this))
		{
			DialogUtils.showNormalDialog(this, R.string.network_notify_title, getResources()
					.getString(R.string.dialog_consist_transfer),
					new DialogUtils.OnPositiveClickListenerInterface()
					{
						@Override
						public void onClick()
						{
							UploadManager.getInstance(HistoryActivity.this).uploadFile(uploadList, true);
						}
					});
		} else
		{
			UploadManager.getInstance(HistoryActivity.this).uploadFile(uploadList, false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
		{
			mDesPath = data.getExtras().getString("path");
			// An empty or missing path falls back to the root "/".
			if (TextUtils.isEmpty(mDesPath))
			{
				mDesPath = "/";
			}
			Logger.d("HistoryActivity", "mDespath:" + mDesPath);
			VDiskApplication.getInstance().setCurrentPath(mDesPath);
			uploadHistoryRecord();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openFile(File file, int operType)
	{
		// 打开文件
		boolean isImage = TypeUtils.isImageFile(file.getName());
		String type = (String) TypeUtils.getMIMEType(this, file.getName())[0];
		try
		{
			if (isImage)
			{
				ArrayList<String> mArrayList = new ArrayList<String>();
				ArrayList<HistoryRecord> orderList;
                // Picks the list whose rows are opened together: operType 1 selects received, and
                // anything else selects sent.
                if(operType == 1)
                {
                	orderList = receiveList;
                }   else
                {
                	orderList = sendList;
                }
				
				if (orderList != null)
				{
					
					int mOrderSize = orderList.size();
					// Collects every image path in that list, in list order, so the viewer can
					// page through them.
					for (int j = 0; j < mOrderSize; j++)
					{
						boolean isImageTemp = TypeUtils.isImageFile(orderList.get(j).fileName());
						if (isImageTemp)
						{
							mArrayList.add(orderList.get(j).filePath);
						}
					}
				}else{
				    mArrayList.add(file.getPath());
				}
				Intent intent2 = new Intent(this, TouchImageActivity.class);
				// Index of the tapped path within the collected list; indexOf gives -1 if the path
				// is not there.
				intent2.putExtra("index", mArrayList.indexOf(file.getPath()));
				/* 是否是本地收藏的图片 */
				intent2.putExtra("fromLocalFav", true);
				intent2.putStringArrayListExtra("paths", mArrayList);
				this.startActivity(intent2);
			} else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				// Opens the file in whichever app handles its MIME type, which comes from the
				// first element TypeUtils.getMIMEType returns.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("fromVdisk", true);
				String types = (String) TypeUtils.getMIMEType(this, file.getName())[0];
				intent.setDataAndType(Uri.fromFile(file), types);
				this.startActivity(intent);
			}
		}

		catch (ActivityNotFoundException e)
		{
			// Office document types get their own unsupported-format message; every other type
			// gets the generic one.
			if (type
					.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
					|| type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
					|| type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
					|| type.equals("application/vnd.ms-excel") || type.equals("application/msword")
					|| type.equals("application/vnd.ms-powerpoint"))
			{
				Utils.showToastString(this, getString(R.string.not_support_office_format),
						Toast.LENGTH_SHORT);
			} else
			{
				Utils.showToastString(this, getString(R.string.not_support_file_format),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Estimates how many rows fit on screen by dividing the display height by the anchor view's
	 * height. Example: 1280 / 80 = 16.
	 */
	private int getItemCount(View mOption)
	{
		int count;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		count = dm.heightPixels / mOption.getHeight();
		Logger.d("History", "screen height-->" + dm.heightPixels + ";mOption.getHeight()-->" + mOption.getHeight() + ";count-->"+count);
		return count;
	}
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. Example: 59dp at
	 * density 1.5 gives 88.5 + 0.5 = 89.
	 */
	public int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy()
	{
		VDiskApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Paired with the matching call in onPause, so each visible period of this page is
	    // reported from start to end.
	    Umeng.onPageStartAndResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    Umeng.onPageEndAndPause(this);
	}
}
