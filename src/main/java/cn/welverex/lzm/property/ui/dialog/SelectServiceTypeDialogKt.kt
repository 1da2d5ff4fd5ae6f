package cn.welverex.lzm.property.ui.dialog
