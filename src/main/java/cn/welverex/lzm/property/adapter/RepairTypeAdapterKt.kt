package cn.welverex.lzm.property.adapter
