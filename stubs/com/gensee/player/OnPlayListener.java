// Stand-in for the Gensee live player SDK: the room events a Player reports.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
    void onJoin(int result);

    void onLeave(int reason);

    void onCaching(boolean caching);

    void onErr(int errCode);

    void onUserJoin(UserInfo userInfo);

    void onUserLeave(UserInfo userInfo);

    void onUserUpdate(UserInfo userInfo);

    void onRosterTotal(int total);

    void onReconnecting();

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int width, int height, boolean isAs);

    void onDocSwitch(int docType, String docName);

    void onAudioLevel(int level);

    void onPublish(boolean isPlaying);

    void onSubject(String subject);

    void onPageSize(int pos, int width, int height);

    void onPublicMsg(long userId, String content);

    void onLiveText(String language, String text);

    void onRollcall(int timeout);

    void onLottery(int cmd, String info);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String fileSavePath);

    void onInvite(int type, boolean isOpen);

    void onMicNotify(int notify);
}
