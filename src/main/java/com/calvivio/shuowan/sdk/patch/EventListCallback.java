/*
 * Shows one dialog for each event in the JSON array returned by ApiClient.fetchEvents. Each
 * element is parsed in its own try block, so a malformed entry is logged with its index and the
 * remaining entries still show. A reply that is not an array is logged once and shows nothing.
 */
package com.calvivio.shuowan.sdk.patch;

import android.util.Log;

import com.calvivio.shuowan.sdk.patch.utils.ResultCallback;
import com.calvivio.shuowan.sdk.patch.utils.ShuoWanUtils;
import com.calvivio.shuowan.sdk.patch.view.EventDialog;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventListCallback implements ResultCallback {

	private VersionTool tool;

	EventListCallback(VersionTool tool) {
		this.tool = tool;
	}

	@Override
	public void onResult(boolean success, String key, String data) {
		try {
			if (success) {
				JSONArray array = new JSONArray(data);
				int len = array.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject json = array.getJSONObject(i);
						int status = json.getInt("status");
						int id = json.getInt("id");
						// status 1: show once per id; status 2: never show; otherwise always show
						if (status == 1 ? !ShuoWanUtils.hasShownEvent(tool.context, id) : status != 2) {
							String title = json.getString("title");
							String brief = json.getString("brief");
							EventDialog dialog = new EventDialog(tool.context);
							dialog.setId(id);
							// Title and brief are joined with two br tags between them.
							dialog.setContent(title + "<br><br>" + brief);
							dialog.setUrl(json.getString("url"));
							// operate_type 1 passes true; any other value passes false, and a
							// missing key drops the entry through the inner catch.
							dialog.setOperateType(json.getInt("operate_type") == 1);
							dialog.show();
						}
					} catch (Exception e) {
						Log.e("gameboxSDK", "event " + i, e);
					}
				}
			}
		} catch (Exception e) {
			Log.e("gameboxSDK", "events", e);
		}
	}
}
