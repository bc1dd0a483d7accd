/*
 * Deletes a batch of media items, removing each from the server when it has an EID and always from
 * the local store, and returns how many items it processed. call turns the list into the varargs
 * array that doInBackground loops over. Both repositories are looked up lazily and cached per task
 * instance.
 */
package com.privebex.android.truetarget.task;

import android.util.Log;

import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.repository.LocalMediaRepository;
import com.privebex.android.truetarget.repository.RemoteMediaRepository;
import com.privebex.android.truetarget.repository.Repository;

import java.util.List;

public class DeleteMediaTask extends BackgroundAsyncTask<Media, Void, Integer> {
  private RemoteMediaRepository remoteMediaRepository;
  private LocalMediaRepository localMediaRepository;

  public DeleteMediaTask() {
    TAG = "DeleteMediaTask";
  }

  public void call(List<Media> mediaList) {
    execute(mediaList.toArray(new Media[0]));
  }

  @Override
  protected Integer doInBackground(Media... mediaArray) {
    Log.v(TAG, "doInBackground");

    int count = 0;
    for (Media media : mediaArray) {
      // delete remotely only if media has an EID
      if (media.getEid() != null) {
        // Media without an EID is deleted only locally; the remote call's result is not checked,
        // so the local delete runs either way.
        getRemoteMediaRepository().deleteMedia(media);
      }

      getLocalMediaRepository().deleteMedia(media);

      // Counts every item handled, not only successful deletes: for three items, two of them with
      // EIDs, the result is 3.
      count++;
    }

    return count;
  }

  protected RemoteMediaRepository getRemoteMediaRepository() {
    if (remoteMediaRepository == null) {
      remoteMediaRepository = Repository.getInstance(RemoteMediaRepository.class, TrueTargetApplication.getContext());
    }

    return remoteMediaRepository;
  }

  protected LocalMediaRepository getLocalMediaRepository() {
    if (localMediaRepository == null) {
      localMediaRepository = Repository.getInstance(LocalMediaRepository.class, TrueTargetApplication.getContext());
    }

    return localMediaRepository;
  }
}
