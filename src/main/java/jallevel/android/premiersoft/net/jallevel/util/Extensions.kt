package jallevel.android.premiersoft.net.jallevel.util

/**
 * Strips everything but digits. Exactly 11 digits are grouped, for example "12345678901" becomes
 * "123.456.789-01". Any other count returns the receiver unchanged.
 */
fun String.formatToCpf(): String {
    var cpf = this
    var onlyNumbers = cpf.replace("[^0-9]".toRegex(), "")
    if (onlyNumbers.length == 11) {
        cpf =
            "${onlyNumbers.substring(0, 3)}." +
                    "${onlyNumbers.substring(3, 6)}." +
                    "${onlyNumbers.substring(6, 9)}-" +
                    "${onlyNumbers.substring(9, 11)}"

    }
    return cpf
}
