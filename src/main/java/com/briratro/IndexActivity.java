package com.briratro;

/**
 * 登录、注册、更换手机号界面的基类
 */
public class IndexActivity extends BaseActivity {
}
