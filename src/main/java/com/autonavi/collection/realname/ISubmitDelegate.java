/*
 * Hook through which RealNameInfoView hands validated input on for the actual submission.
 */
package com.autonavi.collection.realname;

import android.support.annotation.NonNull;

public interface ISubmitDelegate {
  void trySubmit(@NonNull RealNameInfoView view, @NonNull String userName, @NonNull String identifier);
}
