package cn.welverex.lzm.member.ui.dialog
