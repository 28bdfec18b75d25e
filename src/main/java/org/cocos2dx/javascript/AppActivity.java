package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine's activity that MyActivity builds on.
 */
public class AppActivity extends Cocos2dxActivity {
}
