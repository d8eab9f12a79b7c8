package de.tordevo.watson.tags;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Retained fragment without a view that hands the enabled tags to the push service and reports
 * the transfer to its activity when that activity implements SendTagsCallBack.
 */
public class SendTagsFragment extends Fragment implements SendPushTagsCallBack {

    /**
     * The push tag that holds the list of enabled tags.
     */
    public static final String PUSH_TAGS_KEY = "tags";
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 0;

    private boolean isSending = false;

    public boolean canSendTags() {
        return !isSending;
    }

    public void submitTags(Activity activity, String[] tags) {
        isSending = true;
        SendTagsCallBack callBack = getCallBack();
        if (callBack != null) {
            callBack.onTaskStarts();
        }

        Map<String, Object> pushTags = new HashMap<String, Object>();
        pushTags.put(PUSH_TAGS_KEY, Arrays.asList(tags));
        PushManager.sendTags(activity, pushTags, this);
    }

    @Override
    public void taskStarted() {
    }

    @Override
    public void onSentTagsSuccess(Map<String, String> skippedTags) {
        onTransferDone(STATUS_SENT);
    }

    @Override
    public void onSentTagsError(Exception e) {
        onTransferDone(STATUS_FAILED);
    }

    private void onTransferDone(int status) {
        isSending = false;
        SendTagsCallBack callBack = getCallBack();
        if (callBack != null) {
            callBack.onStatusChange(status);
            callBack.onTaskEnds();
        }
    }

    private SendTagsCallBack getCallBack() {
        Activity activity = getActivity();
        return activity instanceof SendTagsCallBack ? (SendTagsCallBack) activity : null;
    }
}
