package me.landania.objective

/**
 * [id] has characters that are not allowed in URLs.
 */
class UnencodedIdException(val id: String) :
    Exception("ID has non-URL characters and autoUrlEncodeIds=false: $id")
