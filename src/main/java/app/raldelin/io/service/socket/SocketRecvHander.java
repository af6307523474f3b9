/*
 * Turns each received line into listener calls. Plain control lines are handled directly; "<mult>"
 * batches are decrypted, Base64-decoded, gunzipped and split; every other line is AES-decrypted
 * with a per-user key. Batch lines are fed back through handleRecMsg, so each one may itself be a
 * control line or an encrypted message.
 */
package app.raldelin.io.service.socket;

import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.global.Base64;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.service.GzipUtil;
import app.raldelin.io.service.socket.listener.ConnectionListener;
import app.raldelin.io.service.socket.utils.AESUtils;

public class SocketRecvHander implements ILogger {
    ConnectionListener mConnectionLis;
    public SocketRecvHander(ConnectionListener lis) {
        mConnectionLis=lis;
    }
    /**
     * Synchronized along with processUnzipMessage; the recursive call from a batch reenters the
     * same lock, which Java allows.
     */
    public synchronized String handleRecMsg(String resultmsg) {
        if (TextUtils.isEmpty(resultmsg)) return "";
        // Falls back to the manager singleton when the handler was built with a null listener.
        if(mConnectionLis==null){
            mConnectionLis=SocketManager.getIns();
        }
        error("rec--解密前:" + resultmsg);
        switch (resultmsg) {
            case "<echo>":
                return resultmsg;
            case "<kickout>":
                mConnectionLis.loginOut(true);
                return resultmsg;
            // Matches only the exact text "<login>", so loginSuccess receives an empty string
            // here.
            case "<login>":
                mConnectionLis.loginSuccess(resultmsg.replace("<login>","").replace("</login>",""));
                return resultmsg;
            default:
                if (resultmsg.startsWith("<mult>")) {
                    processUnzipMessage(resultmsg.replace("<mult>", ""));
                    return "";
                }
                String result= AESUtils.decrypt(resultmsg,createKey());
                // Decrypted login replies carry content between the tags, which is passed on with
                // the tags removed.
                if (result.startsWith("<login>")) {
                    error("rec--登录成功:" + result);
                    mConnectionLis.loginSuccess(result.replace("<login>", "").replace("</login>", ""));
                } else {
                    error("rec--:" + result);
                    mConnectionLis.onMsgRec(result);
                }
                return result;
        }
    }
    String aesKey;
    /**
     * Cached per handler: the prefix plus the current user id, padded with "3" to 32 characters,
     * or cut to 32 if longer.
     */
    private String createKey(){
        if(TextUtils.isEmpty(aesKey)){
            StringBuffer keyBuffer = new StringBuffer(32);
            keyBuffer.append("YOUR_AES_KEY_PFX");
            keyBuffer.append(ResearchCommon.getUserId(BMapApiApp.getInstance()));
            while(keyBuffer.length()<32){
                keyBuffer.append("3");
            }
            if(keyBuffer.length() > 32){
                keyBuffer.setLength(32);
            }
            aesKey=keyBuffer.toString();
        }
        return aesKey;
    }

    @Override
    public void error(String string) {
        Log.e("socket_Rcv error",string==null?" is NUll ":string);
    }

    @Override
    public void debug(String string) {
        Log.d("socket_Rcv  debug",string==null?" is NUll ":string);
    }

    public synchronized void processUnzipMessage(String msg) {
        Log.e("hander ","processUnzipMessage");
        String key = createKey();
        msg = msg.trim();
        String decryMsg = AESUtils.decrypt(msg, key);
        if ((decryMsg != null) && (decryMsg.length() > 0)) {
            try {
                String unzipMsg = new String(GzipUtil.decompressTobyteArr( Base64.decode(decryMsg.toCharArray()), "ISO-8859-1"));
                if(unzipMsg.equals("")){
                    error("未解压成功");
                    return;
                }
                // Messages in a batch are separated by CRLF, and each one is handled as if it had
                // arrived alone.
                String[] unzipMsgs=unzipMsg.split("\r\n");
                if(unzipMsgs==null||unzipMsgs.length<=0){
                    handleRecMsg(unzipMsg);
                    return;
                }
                for(int i=0;i<unzipMsgs.length;i++){
                    handleRecMsg(unzipMsgs[i]);
                }


            } catch (Exception ex) {
                // A decryption, decoding or decompression failure drops the whole batch after
                // logging.
                ex.printStackTrace();
                error("mutl error:" + ex.getMessage());

            }
        }

    }
}
