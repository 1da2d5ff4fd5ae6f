/*
 * Static wrapper around ExpressDao, which it fetches from the ExpressDb singleton on first use.
 */
package cn.welverex.lzm.express.dao

import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean

class ExpressDaoUtil{
    companion object {
        private val dao by lazy {
            ExpressDb.instance.expressDao()
        }

        fun clearAll(){
            dao.deleteAllRecipient()
        }

        fun getAllRecipient(): List<ExpressRecipientBean>{
            return dao.getAllRecipient()
        }

        /**
         * A null bean is ignored rather than passed to Room; saveRecipient does the same.
         */
        fun deleteRecipient(bean: ExpressRecipientBean?){
           if (bean==null){
               return
           }
            dao.deleteRecipient(bean)
        }

        /**
         * Saving a bean whose key already exists replaces the stored row, because the DAO uses the
         * REPLACE strategy.
         */
        fun saveRecipient(bean: ExpressRecipientBean?){
            if (bean==null){
                return
            }
            dao.saveRecipient(bean)
        }
    }
}
