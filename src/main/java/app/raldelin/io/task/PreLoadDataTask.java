package app.raldelin.io.task;

import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.entity.CheckFriends;
import app.raldelin.io.entity.CheckFriendsItem;
import app.raldelin.io.entity.RoomList;
import app.raldelin.io.entity.UserList;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.NewFriendItem;
import app.raldelin.io.greendao.SysContacts;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchException;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background thread that optionally refreshes the group list, then syncs phone contacts for the
 * current user.
 */
public class PreLoadDataTask extends Thread {
    private String phones;
    Map<String, String> names;
    /**
     * The default 0 loads the group list; any other value skips that step.
     */
    private int cmd=0;
    private String deletes;

    public PreLoadDataTask(String phones,Map<String, String> names, String deletes){

        this.phones=phones;
        this.names=names;
        this.deletes=deletes;
    }
    public PreLoadDataTask(String phones,Map<String, String> names, String deletes,int cmd){
        this.phones=phones;
        this.names=names;
        this.deletes=deletes;
        this.cmd=cmd;
    }

    @Override
    public void run() {
        if(cmd==0){
            getRoomList();
        }

        // With no phone numbers, the stored contacts for the current user are cleared instead of
        // synced.
        if(!TextUtils.isEmpty(phones)) {
            checkSysContacts(phones);
        }else {
            DbManager.getInstance().clearSyscontacts(ResearchCommon.getUserId(BMapApiApp.getInstance()));
        }
    }


    private void checkSysContacts(String phones) {
        try {

            CheckFriends syscontatsBean = ResearchCommon.getResearchInfo().getContactUserList(phones);
            String uid=ResearchCommon.getUserId(BMapApiApp.getInstance());

            if(syscontatsBean!=null&&syscontatsBean.childList!=null&&syscontatsBean.childList.size()>0){
                List<SysContacts> data=new ArrayList<>();
                for (CheckFriendsItem item:syscontatsBean.childList){
                    SysContacts sysContacts=new  SysContacts(item,uid);
                    // names maps phone to display name. A phone missing from the map leaves the
                    // name null, and names itself must not be null.
                    sysContacts.setPhonename(names.get(sysContacts.getPhone()));
                    sysContacts.setVerify(1);//认证被统设为通过/
                    data.add(sysContacts);
                }
                DbManager.getInstance().saveSyscontacts(data,uid);
            }
            //手机通讯录对应的人让人的朋友信息
            UserList userList=ResearchCommon.getResearchInfo().checkManInfo(phones);
            // Only contacts already saved locally are updated; numbers with no local row are
            // skipped.
            if(userList!=null&&userList.newFriendList!=null&&userList.newFriendList.size()>0){

                for (NewFriendItem item:userList.newFriendList){
                    SysContacts syscontacts=DbManager.getInstance().getSyscontacts(uid,item.phone);
                    if(syscontacts!=null){

                        if(!TextUtils.isEmpty(deletes)){
                            // deletes is a comma-separated phone list. With "111,222", phone "222"
                            // matches through ",222," once the list is wrapped in commas.
                            if(deletes.contains(",")) {
                                if (("," + deletes + ",").contains("," + syscontacts.getPhone() + ",")) {
                                    syscontacts.setDelete(1);
                                }
                            }else {
                                // A single-entry list must equal the phone exactly.
                                if(deletes.equals(syscontacts.getPhone())){
                                    syscontacts.setDelete(1);
                                }
                            }
                        }

                        // The server's verify value replaces the 1 set when the row was saved.
                        syscontacts.verify = item.verify;
                        DbManager.getInstance().updateSyscontacts(syscontacts);
                    }
                }
            }
            // Sent after both steps even when the lists are empty, but not when a
            // ResearchException is thrown.
            RxBus.getDefault().send(Config.CODE_UpDATE_SYS_CONTACT_ACT);
        } catch (ResearchException e) {
            Log.e("ttttt",""+e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    //获取群聊列表;
    private void getRoomList(){
        try {
            RoomList roomList=ResearchCommon.getResearchInfo().getRoomList(null,"1");
            if(roomList!=null&&roomList.mRoomList!=null){
                // A failure here is only logged, so the contact sync in run() still follows.
                ArrayList rooms=new ArrayList<>(roomList.mRoomList);
                RoomTable roomTable=new RoomTable(AbsTable.DBType.Writable);
                roomTable.insert(rooms);

            }
        } catch (ResearchException e) {
            e.printStackTrace();
        }

    }

}
