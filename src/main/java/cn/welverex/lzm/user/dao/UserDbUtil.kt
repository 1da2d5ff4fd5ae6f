/*
 * Static helpers that pass company and saved-login operations to the DAO of the shared database,
 * with no caching here.
 */
package cn.welverex.lzm.user.dao

import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.LoginedUser

class UserDbUtil {
    companion object {
        /**
         * Resolved on first use, which also opens the database.
         */
        private val dao: UserDao by lazy { UserDb.instance.userDao() }

        fun clearCompanies() {
            dao.deleteAllCompany()
        }

        fun saveCompanies(companies: List<ItemCompany>) {
            dao.insertCompanys(companies)
        }

        fun loadCompanies(): List<ItemCompany> {
            // A null query result comes back as an empty list.
            return dao.queryCompany() ?: emptyList()
        }

        fun saveLoginUsers(users: List<LoginedUser>) {
            dao.saveLoginUsers(users)
        }

        fun queryLoginUsers(): List<LoginedUser> {
            return dao.queryLoginUsers()
        }

        fun deleteAllLoginUsers() {
            dao.deleteAllLoginUsers()
        }
    }
}
