package cn.welverex.lzm.member.ui.indiana

//投注请求码
const val BET_REQUEST_CODE = 2
