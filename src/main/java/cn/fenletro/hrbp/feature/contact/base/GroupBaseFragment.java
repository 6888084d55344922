/*
 * Fetches the user's chat groups for a list screen and stores them for chat display. loadData
 * requests the groups and passes the reply to handleResponse, which parses it through
 * parseResponse and parseList. parseList saves every parsed group list to SealUserInfoManager
 * before returning it. Any reload therefore also refreshes the stored groups.
 */
package cn.fenletro.hrbp.feature.contact.base;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.im.SealUserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseListFragment;

public abstract class GroupBaseFragment extends LsBaseListFragment {

    @Override
    protected ListEntityImpl parseResponse(String s) throws HttpResponseResultException {
        return parseList(s);
    }

    @Override
    protected void loadData() {
        // No parameters are sent. A failure shows the network error view.
        DataManage.request("/im_my_group", true, null, null,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        showNetworkError();
                    }
                }
        );
    }


    protected GroupList parseList(String string) throws HttpResponseResultException {
        GroupList groupList = Parser.parseObject(new GroupList(), string);

        // The saved groups are replaced on every parse, including reloads triggered after a chat
        // is closed.
        SealUserInfoManager.getInstance().saveGroups(groupList.getList());
        return groupList;
    }

}
