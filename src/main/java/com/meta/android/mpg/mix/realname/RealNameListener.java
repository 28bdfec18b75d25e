/*
 * A view callback that receives the outcome of a real-name verification as a RealNameResult.
 */
package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.mvp.IView;

public interface RealNameListener  extends IView {

    void onRealNameResult(RealNameResult result);
}
