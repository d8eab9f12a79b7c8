package de.tordevo.watson.tags;

/**
 * interface to send status reports for tags transfers back to the initiator of the transfer
 */
public interface SendTagsCallBack {
    abstract void onTaskStarts();
    abstract void onTaskEnds();
    /**
     * Status is reported as a plain int code.
     */
    abstract void onStatusChange(int tagsTransferStatus);
}
