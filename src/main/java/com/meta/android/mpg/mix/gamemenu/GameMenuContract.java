/*
 * Empty presenter contract for the game menu; GameMenuPresenter implements it alongside
 * BasePresenter.
 */
package com.meta.android.mpg.mix.gamemenu;

import com.meta.android.mpg.foundation.mvp.IPresenter;

public interface GameMenuContract extends IPresenter {
}
