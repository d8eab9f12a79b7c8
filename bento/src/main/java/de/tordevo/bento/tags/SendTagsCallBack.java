/*
 * Callbacks reporting a tag-sending task's start, end and status code.
 */
package de.tordevo.bento.tags;

public interface SendTagsCallBack
{
	public void onStatusChange(int statusCode);
	public void onTaskStarts();
	public void onTaskEnds();
}
