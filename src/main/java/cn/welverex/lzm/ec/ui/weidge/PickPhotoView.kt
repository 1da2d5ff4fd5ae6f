package cn.welverex.lzm.ec.ui.weidge
