package com.allavan.ordering.data.models

// ---- Invite ----
data class InviteResponse(val invite_code: String)
