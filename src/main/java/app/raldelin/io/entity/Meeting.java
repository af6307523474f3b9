/*
 * Parses a meeting list response into items, a state and paging info. The "data", "state" and
 * "pageInfo" keys are read in that order. Each one is skipped when absent or null.
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Meeting implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<MeetingItem> childList;
	public ResearchJiaState status;

    public PageInfo pageInfo;

	public Meeting() {
		
	}

	public Meeting(String meetingInfo) {
		try {
			JSONObject object=new JSONObject(meetingInfo);
			 if (object.isNull("data")==false) {
				 JSONArray clist=object.getJSONArray("data");
				 // An empty array leaves childList null rather than an empty list.
				 if (clist!=null&&clist.length()>0) {
					 childList=new ArrayList<MeetingItem>();
					 for (int i = 0; i < clist.length(); i++) {
						childList.add(new MeetingItem(clist.getJSONObject(i)));
					}
				} 
				
			}
			 
			 if (object.isNull("state")==false) {
				 status=new ResearchJiaState(object.getJSONObject("state"));
				
			}
				
			 if (object.isNull("pageInfo")==false) {
                 pageInfo = new PageInfo(object.getJSONObject("pageInfo"));

			}
			 
		} catch (JSONException e) {

			// An exception while parsing "data" skips the later state and pageInfo steps, so both
			// stay null.
			e.printStackTrace();
		}
	}

}
