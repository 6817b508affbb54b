/*
 * Supplies fixed in-memory filter data, the sort options and two card sections, without any
 * network or storage access; each call returns newly built lists.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.model.Card
import jallevel.android.premiersoft.net.jallevel.model.CardSection
import jallevel.android.premiersoft.net.jallevel.model.FilterOrderBy

class FilterVRepository {
    /**
     * Five options with ids "1" to "5", returned in the order listed.
     */
    fun getFilterOrderBy(): List<FilterOrderBy> {
        return arrayListOf<FilterOrderBy>(
            FilterOrderBy("1", "Menor distância"),
            FilterOrderBy("2", "Mais bem avaliado"),
            FilterOrderBy("3", "Menor preço"),
            FilterOrderBy("4", "Menor tempo de entrega"),
            FilterOrderBy("5", "Menor taxa de entrega")
        )
    }


    fun getCardSection(): List<CardSection> {
        val result = MutableLiveData<List<CardSection>>()
        val list1 = arrayListOf<Card>()
        val list2 = arrayListOf<Card>()

        // Both sections hold the same two cards with guids "1" and "2"; only sectionGuid, "1" for
        // credit or "2" for debit, tells them apart, so guid alone is not unique across sections.
        val card1: Card = Card()
        card1.guid = "1"
        card1.name = "Visa"
        card1.sectionGuid = "1"
        val card2 = Card()
        card2.guid = "2"
        card2.name = "Mastercard"
        card2.sectionGuid = "1"

        val card3: Card = Card()
        card3.guid = "1"
        card3.name = "Visa"
        card3.sectionGuid = "2"
        val card4 = Card()
        card4.guid = "2"
        card4.name = "Mastercard"
        card4.sectionGuid = "2"
        list1.add(card1)
        list1.add(card2)
        list2.add(card3)
        list2.add(card4)

        return arrayListOf<CardSection>(
            CardSection("1", "Cartão de Crédito",list1),
            CardSection("2", "Cartão de Débito",list2)
        )
    }
}
