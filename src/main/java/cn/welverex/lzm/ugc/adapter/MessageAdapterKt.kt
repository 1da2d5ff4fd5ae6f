package cn.welverex.lzm.ugc.adapter
