/*
 * Outcome of a barcode file export, returned instead of throwing.
 */
package com.pellenix.pda.mindyunscanning.Utils

enum class FileSaveStatusEnum {
    Success,
    Failed
}
