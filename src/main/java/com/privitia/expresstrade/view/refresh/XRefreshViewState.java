package com.privitia.expresstrade.view.refresh;

/**
 * @function 刷新的状态机
 */
public enum XRefreshViewState {
	/**
	 * STATE_REFRESHING and STATE_NORMAL apply to both header and footer. Each other state belongs
	 * to one side only.
	 */
	STATE_READY,        //准备状态 head
	STATE_REFRESHING,   //刷新中 head/foot
	STATE_NORMAL,       //正常状态 head/foot
	STATE_LOADING,      //加载中 foot
	STATE_COMPLETE,     //刷新完成 foot
	STATE_FINISHED,     //加载完成 foot
	STATE_RELEASE_TO_LOADMORE //释放可以加载 foot
}
