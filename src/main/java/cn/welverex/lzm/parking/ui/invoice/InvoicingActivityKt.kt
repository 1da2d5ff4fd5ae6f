package cn.welverex.lzm.parking.ui.invoice
