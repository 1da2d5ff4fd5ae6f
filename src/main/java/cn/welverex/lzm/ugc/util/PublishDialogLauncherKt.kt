package cn.welverex.lzm.ugc.util
