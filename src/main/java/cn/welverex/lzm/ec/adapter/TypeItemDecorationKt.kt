package cn.welverex.lzm.ec.adapter
