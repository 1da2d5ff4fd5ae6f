package cn.welverex.lzm.parking.dialog
