package cn.welverex.lzm.ugc.adapter.flow
