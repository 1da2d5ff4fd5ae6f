package cn.welverex.lzm.parking.adapter
