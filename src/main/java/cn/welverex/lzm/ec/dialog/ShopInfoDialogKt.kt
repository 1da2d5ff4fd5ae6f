package cn.welverex.lzm.ec.dialog
