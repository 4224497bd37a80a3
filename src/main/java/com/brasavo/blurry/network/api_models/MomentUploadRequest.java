package com.brasavo.blurry.network.api_models;

import java.util.List;

/**
 * The body of a Moment upload: the target Groups, the Base64 encoded data and the Moment settings.
 */
public class MomentUploadRequest {

    private List<GroupUploadInfo> groupList;

    private String data;

    private Moment moment;

    public void setGroupList(List<GroupUploadInfo> groupList) {
        this.groupList = groupList;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }
}
